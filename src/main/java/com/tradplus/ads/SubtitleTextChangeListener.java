package com.tradplus.ads;

import com.pelvovik.model.WordInfoExt;

/**
 * Told when the text of a subtitle made from speech was changed in the subtitle panel.
 */
public interface SubtitleTextChangeListener {
    void onTextChanged(WordInfoExt word);
}
