package com.tradplus.ads;

import android.graphics.RectF;

import com.alvaza.VirtualVideo;

/**
 * 关键帧跟踪
 */
public interface KeyFrameTracker {
    /**
     * The timeline range is given in ints, while frame times passed to addFrameRect are floats.
     */
    int getTimeLineFrom();

    int getTimeLineTo();

    void trackerRefresh(VirtualVideo mCompositionTrimmer);

    /**
     * 设置需要追踪区域
     */
    void setTrackRectF(RectF rectF);

    /**
     * 获取追踪的区域
     */
    RectF getTrackRectF();

    void addFrameRect(float curTime, RectF trimRect, RectF rect, float scaleX, float scaleY);

    boolean isEnableTracking();

    void setEnableTracking(boolean enable);

    void clearAllKeyFrame();

    /**
     * The box show moved as the tracked box moved from trimRect to rect, and scaled with it: an
     * item's place in the key frame its addFrameRect adds.
     */
    static RectF follow(RectF show, RectF trimRect, RectF rect, float scaleX, float scaleY) {
        float x = show.centerX() + rect.centerX() - trimRect.centerX();
        float y = show.centerY() + rect.centerY() - trimRect.centerY();
        float w = show.width() * scaleX / 2;
        float h = show.height() * scaleY / 2;
        return new RectF(x - w, y - h, x + w, y + h);
    }
}
