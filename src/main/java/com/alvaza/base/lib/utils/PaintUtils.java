package com.alvaza.base.lib.utils;

import android.graphics.Paint;

/**
 * Text measures of a paint.
 */
public class PaintUtils {

    /** @return the advance width of the text, rounded up */
    public static int getWidth(Paint paint, String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * @return [0] the line height (descent - ascent, rounded up), [1] the offset from the middle of
     * the line to its baseline
     */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent);
        int toBaseline = (int) ((fm.bottom - fm.top) / 2 - fm.bottom);
        return new int[]{height, toBaseline};
    }
}
