package com.pelvovik.demo.beats;

import com.pelvovik.model.SoundInfo;

/**
 * The screen that hosts the {@link BeatsFragment}.
 */
public interface BeatsMusicHost {

    /**
     * Opens the music selection.
     */
    void onAddMusic();

    void onClose();

    SoundInfo getSelectedSound();
}
