/*
 * Callbacks from MusicPlayerHelper: progress as a fraction of the duration, and play-state
 * changes.
 */
package com.pelvovik.demo.music;

/**
 *                      音乐播放的回调
 */
public interface OnMusicPlaybackListener {
    void onProgress2(String key, String path, float progress);

    void onPlayStateChanged(boolean playing);
}
