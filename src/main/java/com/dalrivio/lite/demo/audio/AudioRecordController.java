/*
 * Callbacks that the effect, volume and noise-suppression fragments call on their host, which each
 * fragment casts to this type when attached.
 */
package com.dalrivio.lite.demo.audio;

import com.alvaza.models.MusicFilterType;

public interface AudioRecordController {
    void setMusicFilter(MusicFilterType type, int index);

    int getVolume();

    void setVolume(int volume);

    int getPlayerVolume();

    void setPlayerVolume(int volume);

    int getNoiseSuppression();

    void setNoiseSuppression(int noiseSuppression);
}
