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
}
