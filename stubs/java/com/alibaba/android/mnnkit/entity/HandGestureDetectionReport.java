// Stand-in for the MNN kit (com.alibaba.android.mnnkit, not served): runs without a model and finds nothing.
package com.alibaba.android.mnnkit.entity;

import android.graphics.RectF;

/** A hand found in a frame: its box in pixels. */
public class HandGestureDetectionReport {
    public RectF rect;

    public HandGestureDetectionReport(RectF rect) {
        this.rect = rect;
    }
}
