/*
 * Callback receiving sample blocks, separately for microphone and captured playback audio.
 */
package com.alvaza.internal;

public interface AudioDataListener {

    void onAudioData(short[] data, int len);
    void onSystemAudioData(short[] data, int len);
}
