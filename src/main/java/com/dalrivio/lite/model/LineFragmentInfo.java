/*
 * Pairs an AEFragmentInfo with a line span from lineFrom to lineTo, all fixed at construction.
 */
package com.dalrivio.lite.model;

import com.alvaza.models.AEFragmentInfo;

/**
 * AETemplate 片段信息
 */
public class LineFragmentInfo {
    private float lineFrom, lineTo;
    private AEFragmentInfo fragmentInfo;

    public LineFragmentInfo(float lineFrom, float lineTo, AEFragmentInfo fragmentInfo) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.fragmentInfo = fragmentInfo;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public AEFragmentInfo getFragmentInfo() {
        return fragmentInfo;
    }

    /**
     * Gives lineTo minus lineFrom with no order check: from 2.5 to 4.0 gives 1.5, and a reversed
     * pair gives a negative length.
     */
    public float getLineLength() {
        return lineTo - lineFrom;
    }

    @Override
    public String toString() {
        return "LineAEFragmentInfo{" +
                "nLineFrom=" + lineFrom +
                ", nLineTo=" + lineTo +
                '}';
    }
}
