package com.pelvovik.demo.textToSpeech.fragment;

import com.pelvovik.fragment.subtitle.tts.VoiceMediaItem;

/**
 * The text-to-speech screen, host of the copywriting and sound setting panels.
 */
public interface SpeechSettingsHost extends AnchorHost {

    /**
     * Puts the copywriting item's text into the editor.
     */
    void setCopywriting(VoiceMediaItem item);

    void setSpeechParams(int speechRate, float speechVolume, float speechPitch, int speechTone,
                         int speechTempo, int speechMixLevel);

    /**
     * True while no background music is set.
     */
    boolean isBackground();
}
