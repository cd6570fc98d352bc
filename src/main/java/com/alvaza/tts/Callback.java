package com.alvaza.tts;

import com.alvaza.tts.constant.Error;

import java.util.List;

/**
 * Results of {@link TTSService#sendText}, on the main thread. info is the text the request was
 * sent with.
 */
public interface Callback {

    void onFailed(Error error, String info);

    /**
     * @param filePath the audio written
     */
    void onSuccess(String filePath, String info);

    /**
     * The words spoken and when (only when word boundaries were asked for), before onSuccess.
     */
    void onText(List<TextNode> nodes, String info);
}
