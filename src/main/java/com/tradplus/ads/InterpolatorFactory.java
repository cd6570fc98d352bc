/*
 * Creates a cubic Bézier easing curve from two control points. It uses the platform
 * PathInterpolator from Lollipop onward and a FallbackInterpolator with the same points on older
 * versions.
 */
package com.tradplus.ads;

import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

class InterpolatorFactory {
    public static Interpolator createInterpolator(float startX, float startY, float endX, float endY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(startX, startY, endX, endY);
        } else {
            return new FallbackInterpolator(startX, startY, endX, endY);
        }
    }
}
