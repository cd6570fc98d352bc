package com.dalrivio.lite.animation;

import android.graphics.PointF;

import com.alvaza.models.AnimationObject;

import java.util.List;

/**
 * A Keyframe holds the time and the four corner points of a single keyframe.
 */
public class Keyframe {

    private List<Float> normalizedPoints;

    private double duration;

    /**
     * Retrieves the time value of this keyframe.
     * @return the keyframe's time
     */
    public double getDuration() {
        return duration;
    }

    /**
     * Applies the four points of this keyframe to an {@link AnimationObject}.
     * The points are given on a 540x960 canvas and are scaled to the 0..1 range.
     *
     * @param animationObject The animation object to apply these points to.
     */
    public void applyBezierPoints(AnimationObject animationObject) {
        // Needs at least eight values, read as x, y pairs. Even indexes divide by 540 and odd ones
        // by 960, so (270, 480) becomes (0.5, 0.5). Fewer values throw IndexOutOfBoundsException.
        animationObject.setShowPointFs(
                new PointF(normalizedPoints.get(0) / 540, normalizedPoints.get(1) / 960),
                new PointF(normalizedPoints.get(2) / 540, normalizedPoints.get(3) / 960),
                new PointF(normalizedPoints.get(4) / 540, normalizedPoints.get(5) / 960),
                new PointF(normalizedPoints.get(6) / 540, normalizedPoints.get(7) / 960));
    }
}
