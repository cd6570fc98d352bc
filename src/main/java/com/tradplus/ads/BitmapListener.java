/*
 * Single-method callback that receives a Bitmap through onBitmapReady.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmapReady(Bitmap bitmap);
}
