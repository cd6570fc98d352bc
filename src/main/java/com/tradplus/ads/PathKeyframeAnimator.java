/*
 * Interpolates path data between a keyframe's start and end values at the given progress, then
 * converts the result into a Path. The same Path instance is returned on every call, so each call
 * overwrites the previous result.
 */
package com.tradplus.ads;

import com.alvaza.graphics.Path;

import java.util.List;

public class PathKeyframeAnimator extends BaseKeyframeAnimation2<RenderContext.PathData, Path> {
    private final RenderContext.PathData tempPathData = new RenderContext.PathData();
    private final Path path = new Path();

    public PathKeyframeAnimator(List<Keyframe<RenderContext.PathData>> keyframes) {
        super(keyframes);
    }

    @Override
    public Path interpolateValue(Keyframe<RenderContext.PathData> keyframe, float progress) {
        RenderContext.PathData start = keyframe.startValue;
        RenderContext.PathData end = keyframe.endValue;
        this.tempPathData.interpolate(start, end, progress);
        MathUtils.toPath(tempPathData, path);
        return path;
    }
}
