/*
 * Host side of a TTS panel: supplies text and TTS item, reports language, sets type.
 */
package com.pelvovik.fragment.subtitle.tts;

import com.pelvovik.model.tts.TTSItem;

/**
 * TTS 面板与宿主之间的控制接口
 */
public interface TTSController {

    void reset();

    String getSortId();//语音合成的文字

    TTSItem getTtsItem();

    String getSelectedLanguageId();

    void setLanguageType(String newLanguage);
}
