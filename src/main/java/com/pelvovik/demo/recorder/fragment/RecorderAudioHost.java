package com.pelvovik.demo.recorder.fragment;

import com.alvaza.models.MusicFilterType;

/**
 * The recorder screen that the volume, noise suppression and audio effect panels work on.
 */
public interface RecorderAudioHost {

    int getMicVolume();

    void setMicVolume(int progress);

    int getAppVolume();

    void setAppVolume(int progress);

    /**
     * The noise suppression level, -1 when off.
     */
    int getNoiseLevel();

    void setNoiseLevel(int level);

    void setAudioEffect(MusicFilterType musicFilterType, int position);
}
