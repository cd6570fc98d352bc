/*
 * Holds one cell of a splice grid: its GridInfo, the media placed in it with a thumbnail bitmap
 * and path, clip and preview rectangles, output size, clip values, quality and a sound level.
 * setMediaAndThumb places the media and takes the sound level from it, and recycleThumb frees the
 * bitmap once the cell no longer needs it.
 */
package com.dalrivio.lite.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.models.MediaObject;
import com.dalrivio.publik.model.GridInfo;

import java.util.Arrays;

public class SpliceGridMediaInfo {
    private GridInfo gridInfo;

    private MediaObject mediaObject;
    private String thumbPath;
    private Bitmap thumbBmp;

    private RectF clipRect;
    private RectF previewRect;
    /**
     * size and clipValue stay null until set; quality defaults to 100.
     */
    private Rect size = null;
    //裁剪
    private float[] clipValue = null;
    private int quality = 100;
    /**
     * The sound level of the cell's media (0-100), taken from the media it is given.
     */
    private int mixFactor = 100;

    public RectF getClipRect() {
        return clipRect;
    }

    public RectF getPreviewRect() {
        return previewRect;
    }

    public GridInfo getGridInfo() {
        return gridInfo;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public int getQuality() {
        return quality;
    }

    public Rect getSize() {
        return size;
    }

    public Bitmap getThumbBmp() {
        return thumbBmp;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Can be called more than once: a null or already recycled bitmap is skipped, and the field is
     * cleared either way, so getThumbBmp returns null afterwards.
     */
    public void recycleThumb() {
        if (null != thumbBmp) {
            if (!thumbBmp.isRecycled()) {
                thumbBmp.recycle();
            }
        }
        thumbBmp = null;
    }

    public void setClipRects(RectF rect, RectF previewRect) {
        this.clipRect = rect;
        this.previewRect = previewRect;
    }

    public void setClipValue(float[] clipValue) {
        this.clipValue = clipValue;
    }

    public void setGridInfo(GridInfo gridInfo) {
        this.gridInfo = gridInfo;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSize(Rect size) {
        this.size = size;
    }

    /**
     * Replaces media and thumbnail together; the previous bitmap is dropped without being
     * recycled, since recycleThumb is the only place that recycles.
     */
    public void setMediaAndThumb(MediaObject mediaObject, Bitmap bmp, String thumbPath) {
        this.mediaObject = mediaObject;
        this.thumbBmp = bmp;
        this.thumbPath = thumbPath;
        // A null media resets the level to 100 instead of reading it.
        this.mixFactor = null != mediaObject ? mediaObject.getMixFactor() : 100;
    }

    @Override
    public String toString() {
        // Leaves out previewRect, quality and mixFactor.
        return "SpliceGridMediaInfo{" +
                "mGridInfo=" + gridInfo +
                ", mMediaObject=" + mediaObject +
                ", thumbPath='" + thumbPath + '\'' +
                ", thumbBmp=" + thumbBmp +
                ", clipRectF=" + clipRect +
                ", mSize=" + size +
                ", mClipValue=" + Arrays.toString(clipValue) +
                '}';
    }
}
