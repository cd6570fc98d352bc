package com.tradplus.ads;

import android.graphics.RectF;

/**
 * One tracked frame (ObjectTracker.getTrackResult): its time in seconds from the tracked item's
 * start, the box the tracking began with, the box found in this frame (fractions of the frame),
 * and the offset of the item's centre from the box's.
 */
public class TrackResult {
    public final float time;
    public final RectF firstRect;
    public final RectF rect;
    public final float offsetX;
    public final float offsetY;

    public TrackResult(float time, RectF firstRect, RectF rect, float offsetX, float offsetY) {
        this.time = time;
        this.firstRect = firstRect;
        this.rect = rect;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public String toString() {
        return "TrackResult{time=" + time + ", rect=" + rect + '}';
    }
}
