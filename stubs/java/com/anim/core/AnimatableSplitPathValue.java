/*
 * Stand-in for the split position of the AE animation library the engine bundles (a modified
 * Lottie, not served by any registry): a position whose x and y have keyframes of their own. It
 * has no point keyframes of its own (the list is empty).
 */
package com.anim.core;

import android.graphics.PointF;

import java.util.Collections;
import java.util.List;

public class AnimatableSplitPathValue implements AnimatableValue<PointF, PointF> {
    private final AnimatableKeyframes<Float> x;
    private final AnimatableKeyframes<Float> y;

    AnimatableSplitPathValue(AnimatableKeyframes<Float> x, AnimatableKeyframes<Float> y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public List<Keyframe<PointF>> getKeyframes() {
        return Collections.emptyList();
    }

    @Override
    public PointF getValue(float frame) {
        Float valueX = x.getValue(frame);
        Float valueY = y.getValue(frame);
        return new PointF(valueX == null ? 0 : valueX, valueY == null ? 0 : valueY);
    }
}
