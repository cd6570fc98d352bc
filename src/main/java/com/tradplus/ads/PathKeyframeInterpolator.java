/*
 * Moves a point along a keyframe's path. Progress within the keyframe becomes a distance along the
 * measured path length, and the coordinates at that distance are returned. The PathMeasure is
 * re-bound only when the keyframe changes. One PointF is reused for every result, so callers must
 * copy it to keep a value.
 */
package com.tradplus.ads;

import android.graphics.PointF;

import com.alvaza.graphics.Path;
import com.alvaza.graphics.PathMeasure;

import java.util.List;

/**
 * 路径关键帧
 */
public class PathKeyframeInterpolator extends KeyframeAnimation<PointF> {

    private final PointF point = new PointF();
    private final float[] coords = new float[2];
    private PathMeasure pathMeasure = new PathMeasure();
    private PathKeyframe lastPath;

    public PathKeyframeInterpolator(List<? extends Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        PathKeyframe pathKeyframe = (PathKeyframe) keyframe;
        Path path = pathKeyframe.getPath();
        if (path == null) {
            return keyframe.startValue;
        }
        // The comparison is by identity, so a keyframe used on consecutive frames is measured
        // once.
        if (lastPath != pathKeyframe) {
            pathMeasure.setPath(path, false);
            lastPath = pathKeyframe;
        }
        float pathLength = pathMeasure.getLength();
        // Example: length 200 and progress 0.25 give a distance of 50. A keyframe without a path
        // returns its startValue unchanged.
        float distance = keyframeProgress * pathLength;
        pathMeasure.getPosTan(distance, coords, null);
        point.set(coords[0], coords[1]);
        return point;
    }
}
