package com.alvaza.models.internal;

import android.graphics.Bitmap;

/**
 * A renderer that draws one bitmap; CanvasUtils.fitCanvas centres it scaled to fit the canvas.
 */
public interface BitmapRenderable extends TimelineRenderer {

    Bitmap getBitmap();
}
