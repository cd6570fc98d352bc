package com.dalrivio.publik.listener;

/**
 * Listener interface that receives timeline scroll callbacks.
 */
public interface ScrollListener {

    /**
     * Invoked whenever the timeline view is scrolled.
     */
    void onScrollChanged(int scrollTime, boolean haveMove, boolean isTouchMove);
}
