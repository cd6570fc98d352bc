/*
 * Holds one thumbnail bitmap with its time, rect and loading flag, and lets a stalled load be
 * retried.
 */
package com.dalrivio.publik.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ThumbCacheEntry {
    public int time;
    public Rect rect;
    public Bitmap bitmap;
    public boolean loading = false;
    private int retryCount = 0;
    private long lastLoadTime;

    public ThumbCacheEntry(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return "ThumbInfo [nTime=" + time + ", rect=" + rect + ", bmp="
                + (bitmap != null ? bitmap.getByteCount() : "null")
                + ", isloading=" + loading + "]";
    }

    /**
     * Skips an already recycled bitmap and nulls the field, so getBitmap returns null afterwards.
     */
    public void recycle() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isLoading() {
        // After more than 10 s since the last setLoading, this reports false and counts a retry,
        // up to three times. Because lastLoadTime starts at 0, an entry never marked as loading
        // reports false on its first three calls. After the third retry the flag is returned as
        // set.
        if (retryCount < 3) {
            if (System.currentTimeMillis() - lastLoadTime > 10000L) {
                retryCount++;
                return false;
            }
        }
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        lastLoadTime = System.currentTimeMillis();
    }
}
