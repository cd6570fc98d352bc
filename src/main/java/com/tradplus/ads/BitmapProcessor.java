/*
 * Abstract bitmap processor with start and stop hooks around process calls that report results
 * through a points callback.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;

import com.pelvovik.listener.PointsCallback;

public abstract class BitmapProcessor {
    public abstract void start();

    public abstract void process(Bitmap bitmap, PointsCallback callback);

    public abstract void stop();
}
