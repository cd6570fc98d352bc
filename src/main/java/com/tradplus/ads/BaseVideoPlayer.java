/*
 * Base VideoPlayer that holds one listener and forwards each event to it with getPlayer(),
 * dropping events while no listener is set.
 */
package com.tradplus.ads;

public abstract class BaseVideoPlayer implements VideoPlayer {

    protected PlayerEventListener listener;

    protected void notifyEvent(HttpRequestParams event) {
        if (listener != null) listener.onPlayerEvent(getPlayer(), event);
    }

    @Override
    public void setListener(PlayerEventListener listener) {
        this.listener = listener;
    }

}
