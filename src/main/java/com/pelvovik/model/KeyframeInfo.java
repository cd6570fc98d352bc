package com.pelvovik.model;

import android.graphics.RectF;

/**
 * A key frame's mark on a timeline row: its time (milliseconds from the media's start) and where
 * it is drawn, so that a tap can find it.
 */
public class KeyframeInfo {
    private int time;
    private final RectF rectF = new RectF();

    public KeyframeInfo(int time, RectF rectF) {
        upData(time, rectF);
    }

    /**
     * The mark drawn again at another time and place.
     */
    public void upData(int time, RectF rectF) {
        this.time = time;
        this.rectF.set(rectF);
    }

    /**
     * Forgets where the mark was drawn (it is not on screen).
     */
    public void reset() {
        rectF.setEmpty();
    }

    public int getTime() {
        return time;
    }

    public RectF getRectF() {
        return rectF;
    }
}
