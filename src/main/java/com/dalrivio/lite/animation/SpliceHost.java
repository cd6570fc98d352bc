/*
 * Timeline operations: playback and seeking, speed and looping, clip access with per-index style
 * replacement, selection, and refresh, reset and release.
 */
package com.dalrivio.lite.animation;

import com.dalrivio.lite.model.MediaItem;
import com.dalrivio.lite.model.SpliceStyle;

import java.util.List;

/**
 * Abstraction for driving and inspecting the timeline.
 */

public interface SpliceHost {
    int getCurrentIndex();
    float getProgress();

    void play();
    void pause();
    boolean isPlaying();
    float getDuration();

    List<MediaItem> getClips();
    void setClipAt(int clipIndex, SpliceStyle clipStyle);

    void setLooping(boolean looping);
    void seekTo(float time);
    void setSpeed(float speed);
    void refresh();
    void release();
    void reset();
    void setSelectedIndex(int index);
    int getSelectedIndex();
}
