/*
 * Holds point keyframes and picks the animation that plays them: a static first keyframe yields a
 * PointFEvaluator, any other a PathKeyframeInterpolator. The no-argument constructor gives a
 * single keyframe at the origin.
 */
package com.tradplus.ads;

import android.graphics.PointF;

import java.util.Collections;
import java.util.List;

public class PointKeyframes implements KeyframeContainer<PointF , PointF> {
    private final List<Keyframe<PointF>> keyframes;

    @Override
    public BaseKeyframeAnimation2<PointF , PointF> getValueCallback() {
        // Only the first keyframe decides, and an empty list throws here.
        if (keyframes.get(0).isStatic()) {
            return new PointFEvaluator(keyframes);
        }
        return new PathKeyframeInterpolator(keyframes);
    }

    @Override
    public List<Keyframe<PointF>> getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic() {
        // Static only with exactly one keyframe, and that keyframe static itself.
        return keyframes.size() == 1 && keyframes.get(0).isStatic();
    }

    public PointKeyframes() {
        keyframes = Collections.singletonList(new Keyframe<>(new PointF(0, 0)));
    }

    public PointKeyframes(List<Keyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }
}
