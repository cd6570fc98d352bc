/*
 * Interpolates a PointF linearly between a keyframe's start and end values.
 */
package com.tradplus.ads;

import android.graphics.PointF;

import java.util.List;

public class PointFEvaluator extends KeyframeAnimation<PointF> {
    /**
     * Reused by every getValue call, so each returned point is overwritten by the next call.
     */
    private final PointF point = new PointF();

    public PointFEvaluator(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe, float progress) {
        if (keyframe.startValue != null && keyframe.endValue != null) {
            PointF start = (PointF)keyframe.startValue;
            PointF end = (PointF)keyframe.endValue;
            // Progress 0.25 from (0,0) to (8,4) gives (2,1).
            this.point.set(start.x + progress * (end.x - start.x), start.y + progress * (end.y - start.y));
            return this.point;
        } else {
            throw new IllegalStateException("Missing values for keyframe.");
        }
    }
}
