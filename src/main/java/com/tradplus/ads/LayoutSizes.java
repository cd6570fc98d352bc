/*
 * Holds fixed size values behind read-only getters. Every value is set where it is declared and
 * nothing in the class changes it.
 */
package com.tradplus.ads;

public class LayoutSizes {
    /**
     * Height is bounded from 230 to 310 and width from 30 to 330.
     */
    private int minHeight = 230;
    private int maxHeight = 310;
    private int minWidth = 30;
    private int maxWidth = 330;
    private int margin = 30;
    private int thumbSize = 95;

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    public int getMargin() {
        return margin;
    }
}
