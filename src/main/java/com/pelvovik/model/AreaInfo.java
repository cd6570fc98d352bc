package com.pelvovik.model;

import android.graphics.RectF;

/**
 * One area drawn as a dashed outline inside an edit box: its rectangle as 0..1 of the box and
 * its rotation in degrees about the box's centre.
 */
public class AreaInfo {

    private final RectF rectF;
    private final float angle;

    public AreaInfo(RectF rectF, float angle) {
        this.rectF = rectF == null ? new RectF() : new RectF(rectF);
        this.angle = angle;
    }

    public RectF getRectF() {
        return rectF;
    }

    public float getAngle() {
        return angle;
    }
}
