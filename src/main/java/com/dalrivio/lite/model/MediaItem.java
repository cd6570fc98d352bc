/*
 * Holds the state of one grid cell: its GridInfo, the media with its thumbnail bitmap and path,
 * clip and display rectangles, a raw clip array, a size and an opacity. setMedia replaces the
 * three media fields together. recycleThumb frees the bitmap and clears the reference, so
 * getThumbBitmap returns null afterwards.
 */
package com.dalrivio.lite.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.models.MediaObject;
import com.dalrivio.publik.model.GridInfo;

import java.util.Arrays;

public class MediaItem {


    private GridInfo gridInfo;

    private MediaObject mediaObject;
    private String thumbPath;
    private Bitmap thumbBitmap;

    /**
     * Stays null until setSize is called.
     */
    private Rect size = null;

    private RectF clipRectF ,displayRectF;

    /**
     * Written by setClipValue and read here only by toString; the array is stored as passed, so
     * later changes by the caller show through.
     */
    private float[] clipValue = null;

    /**
     * Starts at 100; setOpacity accepts any int, with no range check.
     */
    private int opacity = 100;

    public GridInfo getGridInfo() {
        return gridInfo;
    }

    public void setGridInfo(GridInfo gridInfo) {
        this.gridInfo = gridInfo;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }


    public void setMedia(MediaObject mediaObject , Bitmap thumbBmp, String thumbPath) {
        this.mediaObject = mediaObject;
        this.thumbBitmap = thumbBmp;
        this.thumbPath = thumbPath;
    }

    /**
     * Can be called repeatedly: a null or already recycled bitmap is skipped, and the reference is
     * cleared in every case.
     */
    public void recycleThumb() {
        if (thumbBitmap != null ) {
            if(!thumbBitmap.isRecycled()){
                thumbBitmap.recycle();
            }
        }
        thumbBitmap = null;
    }


    public RectF getDisplayRectF() {
        return displayRectF;
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    public Rect getSize() {
        return size;
    }

    public void setSize(Rect size) {
        this.size = size;
    }


    /**
     * The first argument becomes the clip rectangle and the second the display rectangle.
     */
    public void setClipRects(RectF clipRffF, RectF rffF) {
        this.clipRectF = clipRffF;
        this.displayRectF = rffF;
    }

    public void setClipValue(float[] value) {
        clipValue = value;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    @Override
    public String toString() {
        // Prints the class as SpliceGridMediaInfo and leaves out displayRectF and opacity.
        return "SpliceGridMediaInfo{" +
                "mGridInfo=" + gridInfo +
                ", mMediaObject=" + mediaObject +
                ", thumbPath='" + thumbPath + '\'' +
                ", thumbBmp=" + thumbBitmap +
                ", clipRectF=" + clipRectF +
                ", mSize=" + size +
                ", mClipValue=" + Arrays.toString(clipValue) +
                '}';
    }
}
