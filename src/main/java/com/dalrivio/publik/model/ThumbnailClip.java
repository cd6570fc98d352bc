/*
 * A ThumbnailBase that also holds a bitmap. Callers assign the bitmap directly and free it with
 * recycleBitmap.
 */
package com.dalrivio.publik.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ThumbnailClip extends ThumbnailBase {

    public Bitmap bitmap;

    public ThumbnailClip(int time, Rect rect, Rect clipRect, boolean zeroOfScreen, boolean endOfScreen) {
        super(time, rect, clipRect, zeroOfScreen, endOfScreen);
    }

    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Nulled even when the bitmap was already recycled, so the field never points to a freed
        // bitmap.
        bitmap = null;
    }
}
