/*
 * Approximates a cubic Bézier easing curve from (0,0) to (1,1) by sampling points along it once in
 * the constructor. Each getInterpolation call then binary-searches the sampled x values and
 * linearly interpolates y between the two neighbouring samples, allocating nothing.
 */
package com.alvaza.internal.effect.filter;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

class PathEasingInterpolator implements Interpolator {

    private final float [] xs;
    private final float [] ys;

    PathEasingInterpolator(float x1, float y1, float x2, float y2) {
        this(createPath(x1,y1,x2,y2 ));
    }

    PathEasingInterpolator(Path path) {
        PathMeasure pathMeasure = new PathMeasure(path, false);
        final float pathLength = pathMeasure.getLength();
        // One sample per 0.002 of arc length, plus one. A straight diagonal has length about
        // 1.414, giving 707 + 1 = 708 samples; every curve spans (0,0) to (1,1), so count is at
        // least that and count - 1 is never zero.
        final int count = (int) (pathLength / 0.002f) + 1;
        final float[] position = new float[2];
        xs = new float[count];
        ys = new float[count];
        for (int i = 0; i < count; ++i) {
            // Samples are evenly spaced by arc length, not by x.
            pathMeasure.getPosTan(pathLength * i / (count - 1), position, null);
            xs[i] = position[0];
            ys[i] = position[1];
        }
    }

    private static Path createPath(float x1, float y1, float x2, float y2 ){
        final Path p = new Path();
        p.moveTo(0, 0);
        p.cubicTo(x1, y1, x2, y2, 1, 1);
        return p;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0) {
            return 0;
        }
        if (input >= 1) {
            return 1;
        }
        // The search relies on xs growing along the path and ends with adjacent indices where
        // xs[start] <= input < xs[end].
        int start = 0;
        int end = xs.length - 1;
        while (end - start > 1) {
            final int mid = (start + end) / 2;
            if (input < xs[mid]) {
                end = mid;
            } else {
                start = mid;
            }
        }
        final float xRange = xs[end] - xs[start];
        // Two samples at the same x would divide by zero, so the left y is returned.
        if (xRange == 0) {
            return ys[start];
        }
        final float progress = (input - xs[start]) / xRange;
        final float startY = ys[start];
        return startY + progress * (ys[end] - startY);
    }

}
