package com.alvaza.graphics;

import android.graphics.ColorMatrix;

/**
 * A colour matrix applied by a paint of the engine's canvas ({@link Canvas}).
 */
public class ColorMatrixColorFilter extends android.graphics.ColorMatrixColorFilter {

    public ColorMatrixColorFilter(ColorMatrix matrix) {
        super(matrix);
    }
}
