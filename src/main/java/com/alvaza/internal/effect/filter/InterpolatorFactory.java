/*
 * Builds a cubic Bézier easing curve from (0,0) to (1,1) with the two given control points, using
 * the platform PathInterpolator from API 21 and a sampled fallback below it.
 */
package com.alvaza.internal.effect.filter;

import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

class InterpolatorFactory {

    public static Interpolator create(float x1, float y1, float x2, float y2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(x1, y1, x2, y2);
        } else {
            return new PathEasingInterpolator(x1,y1,x2,y2);
        }
    }

}
