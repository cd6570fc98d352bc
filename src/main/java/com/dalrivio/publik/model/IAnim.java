package com.dalrivio.publik.model;

import android.graphics.RectF;

/**
 * One segment of a caption's page animation: over [lineFrom, lineTo) (ms on the timeline) the
 * caption's rect, angle and scale go from their start to their end values.
 */
public class IAnim {
    private int lineFrom;
    private int lineTo;
    private final RectF rectFrom = new RectF();
    private final RectF rectTo = new RectF();
    private float angleFrom;
    private float angleTo;
    private float scaleFrom = 1f;
    private float scaleTo = 1f;

    public void setTimelineRange(int from, int to) {
        lineFrom = from;
        lineTo = to;
    }

    public int getLineFrom() {
        return lineFrom;
    }

    public int getLineTo() {
        return lineTo;
    }

    public int getDuration() {
        return lineTo - lineFrom;
    }

    public void setShowRectangle(RectF from, RectF to) {
        rectFrom.set(from);
        rectTo.set(to);
    }

    public void setShowAngle(float from, float to) {
        angleFrom = from;
        angleTo = to;
    }

    public void setScale(float from, float to) {
        scaleFrom = from;
        scaleTo = to;
    }

    /**
     * @param fraction the share of the segment played, 0 to 1
     */
    public RectF getCurrentRect(float fraction) {
        return new RectF(between(rectFrom.left, rectTo.left, fraction),
                between(rectFrom.top, rectTo.top, fraction),
                between(rectFrom.right, rectTo.right, fraction),
                between(rectFrom.bottom, rectTo.bottom, fraction));
    }

    public float getCurrentAngle(float fraction) {
        return between(angleFrom, angleTo, fraction);
    }

    public float getScale(float fraction) {
        return between(scaleFrom, scaleTo, fraction);
    }

    private static float between(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }
}
