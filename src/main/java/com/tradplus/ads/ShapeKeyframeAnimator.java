/*
 * Keyframe animation over ColorStops whose createEvaluator builds a ShapeValueEvaluator from this
 * animation's own keyframe list.
 */
package com.tradplus.ads;

import java.util.List;

public class ShapeKeyframeAnimator extends BaseKeyframeAnimation<RenderContext.ColorStops, RenderContext.ColorStops> {
    public ShapeKeyframeAnimator(List<Keyframe<RenderContext.ColorStops>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation2<RenderContext.ColorStops, RenderContext.ColorStops> createEvaluator() {
        return new ShapeValueEvaluator(keyframes);
    }
}
