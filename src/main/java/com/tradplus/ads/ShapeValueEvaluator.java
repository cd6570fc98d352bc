/*
 * Interpolates ColorStops between keyframes into one reused result object, so every call returns
 * the same mutated instance.
 */
package com.tradplus.ads;

import java.util.List;

public class ShapeValueEvaluator extends KeyframeAnimation<RenderContext.ColorStops> {
    private final RenderContext.ColorStops result;

    public ShapeValueEvaluator(List<Keyframe<RenderContext.ColorStops>> keyframes) {
        super(keyframes);
        // The list must not be empty. A null first start value gives a result with zero colours.
        RenderContext.ColorStops firstColorStops = keyframes.get(0).startValue;
        int numColors = firstColorStops != null ? firstColorStops.getSize() : 0;
        this.result = new RenderContext.ColorStops(new float[numColors], new int[numColors]);
    }

    @Override
    RenderContext.ColorStops interpolate(Keyframe<RenderContext.ColorStops> keyframe, float keyframeProgress) {
        this.result.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress);
        return this.result;
    }
}
