/*
 * Holds one thumbnail bitmap with its time, rectangle and loading flag. setLoading records when
 * the flag last changed, and isLoadingDone compares against that time. recycleBitmap releases the
 * bitmap.
 */
package com.dalrivio.publik.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class ThumbInfo {
    private int retryCount = 0;
    private long loadStartTime;

    public int time;
    public Rect rect;
    public Bitmap bitmap;
    public boolean loading = false;

    public ThumbInfo(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }
    // after more than ten seconds since the last state change, reports false up to three times
    public boolean isLoadingDone() {
        // retryCount never resets, so the three false answers are shared across the object's whole
        // life. After that, or within ten seconds, the flag is returned as it is. If setLoading
        // has never run, loadStartTime is 0, so the first three calls return false at once.
        if (retryCount < 3 && System.currentTimeMillis() - loadStartTime > 10000) {
            retryCount++;
            return false;
        } else
            return loading;
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // The field is nulled so that getBitmap and toString, which calls getByteCount, never
            // reach a recycled bitmap.
            bitmap = null;
        }
    }
    public void setLoading(boolean loading) {
        this.loading = loading;
        // The timestamp is reset on every call, whether loading is set to true or to false.
        loadStartTime = System.currentTimeMillis();
    }


    @Override
    public String toString() {
        return "ThumbInfo [nTime=" + time + ", rect=" + rect + ", bmp=" + (bitmap != null ? bitmap.getByteCount() : "null") + ", isloading=" + loading + "]";
    }
}
