/*
 * Holds a Bitmap together with a RectF clip rectangle, both stored as passed (null included) with
 * getters only; toString prints them under the mBitmap and mClipRectF labels.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class CropResult {
    private RectF clipRect;
    private Bitmap bitmap;

    public CropResult(Bitmap bitmap, RectF rectF) {
        this.bitmap = bitmap;
        this.clipRect = rectF;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public RectF getClipRect() {
        return clipRect;
    }

    @Override
    public String toString() {
        return "Result{" +
                "mBitmap=" + bitmap +
                ", mClipRectF=" + clipRect +
                '}';
    }
}
