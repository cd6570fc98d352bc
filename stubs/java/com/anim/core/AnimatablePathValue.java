/*
 * Stand-in for the path value of the AE animation library the engine bundles (a modified Lottie,
 * not served by any registry): a point (anchor or position) given as keyframes.
 */
package com.anim.core;

import android.graphics.PointF;

import java.util.List;

public class AnimatablePathValue extends AnimatableKeyframes<PointF> {

    AnimatablePathValue(List<Keyframe<PointF>> keyframes) {
        super(keyframes, new Evaluator<PointF>() {
            @Override
            public PointF evaluate(PointF from, PointF to, float fraction) {
                return new PointF(from.x + (to.x - from.x) * fraction, from.y + (to.y - from.y) * fraction);
            }
        });
    }
}
