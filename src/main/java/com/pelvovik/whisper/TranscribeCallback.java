/*
 * Receives either the parsed text segments or a CustomException after transcription.
 */
package com.pelvovik.whisper;

import com.pelvovik.model.CustomException;

import java.util.ArrayList;

/**
 * 语音解析之后的回调
 */
public interface TranscribeCallback {
    void onSuccess(ArrayList<ResultText> resultTexts);

    void onError(CustomException exception);
}
