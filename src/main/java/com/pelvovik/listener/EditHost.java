/*
 * Gives a panel the edit's parameter handler and the player's position, duration, seeking and
 * pause.
 */
package com.pelvovik.listener;

import com.tradplus.ads.EditDataHandler;

public interface EditHost {
    EditDataHandler getParamHandler();

    void onSeekTo(int time, boolean flag);

    void onVideoPause();

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();
}
