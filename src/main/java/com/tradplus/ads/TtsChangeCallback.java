package com.tradplus.ads;

import com.alvaza.tts.constant.Error;
import com.pelvovik.model.WordInfoExt;

/**
 * Result of TtsTextChangeHelper.applyTextChange: the word whose speech was made again from its
 * new text, or the reason the speech could not be made.
 */
public interface TtsChangeCallback {
    void onChanged(WordInfoExt wordInfo);

    void onFailed(Error reason);
}
