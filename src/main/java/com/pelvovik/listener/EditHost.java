package com.pelvovik.listener;

import com.tradplus.ads.rp;

public interface EditHost {
    /**
     * Playback and parameter access shared with EditorHost.
     */
    rp getParamHandler();

    void onSeekTo(int time, boolean flag);

    void onVideoPause();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();
}
