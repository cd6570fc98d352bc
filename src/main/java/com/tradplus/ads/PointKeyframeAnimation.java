/*
 * Interpolates 2D point keyframes by running MathUtils.lerp on x and on y separately, between the
 * keyframe's start and end values.
 */
package com.tradplus.ads;

import java.util.List;

public class PointKeyframeAnimation extends KeyframeAnimation<PointValue> {
    /**
     * One instance is reused for every result, so each interpolate call overwrites the point
     * returned by the previous call; callers that keep a value must copy it.
     */
    private final PointValue reusablePoint = new PointValue();

    public PointKeyframeAnimation(List<Keyframe<PointValue>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointValue interpolate(Keyframe<PointValue> keyframe, float keyframeProgress) {
        // Both ends must be present; a keyframe missing either one throws instead of returning a
        // partial point.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        float x = MathUtils.lerp(keyframe.startValue.getX(), keyframe.endValue.getX(), keyframeProgress);
        float y = MathUtils.lerp(keyframe.startValue.getY(), keyframe.endValue.getY(), keyframeProgress);
        this.reusablePoint.set(x, y);
        return this.reusablePoint;
    }
}
