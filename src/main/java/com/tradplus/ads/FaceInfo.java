package com.tradplus.ads;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A face found in a camera frame: its id, the frame's width/height ratio, its box and its key
 * points, both in 0..1 of the frame. The points follow the MNN kit's 106-point layout.
 */
public class FaceInfo {
    private static final int LEFT_EYE = 74;
    private static final int RIGHT_EYE = 77;
    private static final int MOUTH_FIRST = 84;
    private static final int MOUTH_LAST = 103;

    private final int id;
    private final float scale;
    private final RectF rect;
    private final PointF[] points;

    public FaceInfo(int id, float scale, RectF rect, PointF[] points) {
        this.id = id;
        this.scale = scale;
        this.rect = rect;
        this.points = points;
    }

    public int getId() {
        return id;
    }

    public float getScale() {
        return scale;
    }

    public RectF getRect() {
        return rect;
    }

    public PointF[] getPoints() {
        return points;
    }

    public PointF getLeftEye() {
        return points[LEFT_EYE];
    }

    public PointF getRightEye() {
        return points[RIGHT_EYE];
    }

    /**
     * The middle of the lip points.
     */
    public PointF getMouth() {
        float x = 0, y = 0;
        for (int i = MOUTH_FIRST; i <= MOUTH_LAST; i++) {
            x += points[i].x;
            y += points[i].y;
        }
        int count = MOUTH_LAST - MOUTH_FIRST + 1;
        return new PointF(x / count, y / count);
    }
}
