/*
 * Declares player control: start, pause, seeking in milliseconds, and queries for duration,
 * position and whether playback is running.
 */
package com.dalrivio.publik;

public interface PlaybackController {
    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int timeMs);

    boolean isPlaying();
}
