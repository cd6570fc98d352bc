/*
 * Pairs an index with a RectF; both are stored as given and exposed only through getters.
 */
package com.alvaza.models.internal.common;

import android.graphics.RectF;

public class SegmentResult {

    private int index;
    private RectF rect;

    public SegmentResult(int index, RectF rect) {
        this.index = index;
        this.rect = rect;
    }

    public int getIndex() {
        return index;
    }

    public RectF getRect() {
        return rect;
    }
}
