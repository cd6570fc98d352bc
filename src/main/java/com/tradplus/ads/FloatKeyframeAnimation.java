/*
 * Animates a float value from the start and end values of the current keyframe, combined by
 * MathUtils.lerp with a progress fraction. Both the overridden interpolateValue and
 * getCurrentValue go through interpolateFloat. getCurrentValue supplies the base class's current
 * keyframe and interpolated progress.
 */
package com.tradplus.ads;

import java.util.List;

public class FloatKeyframeAnimation  extends KeyframeAnimation<Float> {
    public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    float interpolateFloat(Keyframe<Float> keyframe, float keyframeProgress) {
        // A keyframe that lacks either end value cannot be interpolated, so it fails here with a
        // clear message.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        return MathUtils.lerp(
                keyframe.getStartValueFloat(),
                keyframe.getEndValueFloat(),
                keyframeProgress);
    }

    @Override
    Float interpolateValue(Keyframe<Float> keyframe, float keyframeProgress) {
        return interpolateFloat(keyframe, keyframeProgress);
    }

    public float getCurrentValue() {
        // Reads the current keyframe and the interpolated progress from the base class on every
        // call.
        return interpolateFloat(getCurrentKeyframe(), getInterpolatedProgress());
    }
}
