/*
 * Static helpers that run one TTSService synthesis of a text to a file, and turn TTS error types
 * into toasts.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.tts.Callback;
import com.alvaza.tts.TTSService;
import com.alvaza.tts.model.SSML;

public class TTSHelper {

    /**
     * 合成语音
     */
    public static void synthesize(String text, String languageId, String locale, String path, Callback callback) {
        // Same as synthesizeWithBoundary with word boundaries turned off.
        synthesizeWithBoundary(text, languageId, locale, path, false, callback);
    }


    /**
     * languageId fills the voice-name slot of SSML.voice, where EdgeTTSHandler passes a voice
     * short name, and is also sent as sendText's last argument. The result or error arrives
     * through the given callback.
     */
    public static void synthesizeWithBoundary(String text, String languageId, String locale, String path, boolean boundary, Callback callback) {

        TTSService ttsService = TTSService.builder().outPath(path).build();
        SSML ssml = SSML.builder()
                .synthesisText(text)
                        .voice(languageId, locale)
                        .wordBoundaryEnabled(boundary)
                        .build();
        ttsService.sendText(ssml, callback, languageId);
    }

    /**
     * Network errors ask the user to check the network, file creation errors show the text
     * language message, waiting shows nothing, and send or any other error shows the
     * recognition-failed message.
     */
    public static void showTtsError(Context context, com.alvaza.tts.constant.Error errorType) {
        if (errorType == com.alvaza.tts.constant.Error.net) {
            TimeUtils.showToast(context, R.string.please_check_network);
        } else if (errorType == com.alvaza.tts.constant.Error.send) {
            TimeUtils.showToast(context, R.string.auto_recognition_failed);
        } else if (errorType == com.alvaza.tts.constant.Error.waiting) {
            // 等待中不提示
        } else if (errorType == com.alvaza.tts.constant.Error.createFile) {
            TimeUtils.showToast(context, R.string.vemultitrack_tts_text_language);
        } else {
            TimeUtils.showToast(context, R.string.auto_recognition_failed);
        }
    }

}
