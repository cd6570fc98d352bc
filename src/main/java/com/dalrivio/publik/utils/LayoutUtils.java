package com.dalrivio.publik.utils;

import android.content.res.Resources;

/**
 * Spacing of a row of buttons across the screen's width.
 */
public class LayoutUtils {

    /**
     * The gap between buttons so that count buttons of itemWidth span the screen's width, after a
     * first margin of firstMargin and before an end margin of itemMargin; never less than
     * itemMargin (the row scrolls then).
     */
    public static int calculateItemMargin(int count, int itemWidth, int firstMargin, int itemMargin) {
        if (count <= 1) {
            return itemMargin;
        }
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int free = width - firstMargin - itemMargin - count * itemWidth;
        return Math.max(itemMargin, free / (count - 1));
    }
}
