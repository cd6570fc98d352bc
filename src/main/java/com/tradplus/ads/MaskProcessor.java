package com.tradplus.ads;

import android.graphics.Bitmap;

/**
 * Cuts the person out of a camera frame: a mask of how sure the segmenter is that each pixel
 * belongs to them.
 */
public abstract class MaskProcessor {

    /**
     * Prepares the segmenter; until it has run, segmentAsync reports a failure.
     */
    public abstract void initSegmenter();

    /**
     * Segments the bitmap and hands the mask to the callback: with mode 1 the raw confidences and
     * their size, with any other mode a bitmap.
     */
    public abstract void segmentAsync(Bitmap bitmap, ImageResultCallback callback, int mode);
}
