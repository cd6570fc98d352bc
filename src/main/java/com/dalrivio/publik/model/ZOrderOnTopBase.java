/*
 * Records, in milliseconds, when z-order-on-top was last applied. Subclasses can build on
 * applyZOrderOnTop.
 */
package com.dalrivio.publik.model;

import com.alvaza.VirtualVideo;

public abstract class ZOrderOnTopBase {
    private static final String TAG = "ZOrderOnTop";

    long nLatestZOrderOnTopTime = 0;

    /**
     * This version ignores videoEditor and only records the current time.
     */
    public void applyZOrderOnTop(VirtualVideo videoEditor) {
        nLatestZOrderOnTopTime = System.currentTimeMillis();
    }

    public long getZOrderOnTopTime() {
        return nLatestZOrderOnTopTime;
    }

    public void setLatestZOrderOnTopTime(long time) {
        nLatestZOrderOnTopTime = time;
    }
}
