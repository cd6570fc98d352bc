package com.alvaza.utils.render.model;

import android.graphics.RectF;

/**
 * What building a clip's animation gave: whether keyframes were set on its group, and the rect the
 * clip is shown in.
 */
public class AnimationResult {
    private boolean animated;
    private RectF rect;

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public RectF getRect() {
        return rect;
    }
}
