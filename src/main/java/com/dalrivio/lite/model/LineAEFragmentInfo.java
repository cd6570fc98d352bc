/*
 * Pairs an AEFragmentInfo with the span it covers on a line, from lineFrom to lineTo, all fixed at
 * construction.
 */
package com.dalrivio.lite.model;

import com.alvaza.models.AEFragmentInfo;

public class LineAEFragmentInfo {

    private float lineFrom;
    private float lineTo;
    private AEFragmentInfo fragmentInfo;

    public LineAEFragmentInfo(float lineFrom, float lineTo, AEFragmentInfo fragmentInfo) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.fragmentInfo = fragmentInfo;
    }

    public AEFragmentInfo getFragmentInfo() {
        return fragmentInfo;

    }

    public float getLineDuration() {
        // The span length is lineTo minus lineFrom, so 2.0 to 5.5 gives 3.5; nothing checks the
        // order, so a reversed span gives a negative length.
        return lineTo - lineFrom;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    /**
     * Where the fragment's span ends on the line.
     */
    public float getEndTime() {
        return lineTo;
    }

    @Override
    public String toString() {
        return "LineAEFragmentInfo{" +
                "nLineFrom=" + lineFrom +
                ", nLineTo=" + lineTo +
                '}';
    }
}
