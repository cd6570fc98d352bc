/*
 * Holds one timeline entry: a start and end time, a key, layer info, and either a MediaObject or a
 * media path depending on which constructor built it. Fields are set only in the constructors.
 */
package com.alvaza.utils.render;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;

public class TimelineItem {
    private float startTime;
    private float endTime;
    private String key;
    private String mediaPath;
    private AEFragmentInfo.LayerInfo layerInfo;

    private MediaObject mediaObject;

    public float getStart() {
        return startTime;
    }

    public float getEnd() {
        return endTime;
    }

    public String getKey() {
        return key;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    @Override
    public String toString() {
        return "LottieThumb{" +
                "mStart=" + startTime +
                ", mEnd=" + endTime +
                ", mLottieKey='" + key + '\'' +
                ", mMediaObject=" + mediaObject +
                '}';
    }

    /**
     * Leaves mediaPath null.
     */
    public TimelineItem(float start, float end, String key, MediaObject mediaObject, AEFragmentInfo.LayerInfo layerInfo) {
        this.startTime = start;
        this.endTime = end;
        this.key = key;
        this.mediaObject = mediaObject;
        this.layerInfo = layerInfo;
    }

    /**
     * Leaves mediaObject null, so readers must check which of the two sources is set.
     */
    public TimelineItem(float start, float end, String key, String mediaPath, AEFragmentInfo.LayerInfo layerInfo) {
        this.startTime = start;
        this.endTime = end;
        this.key = key;
        this.mediaPath = mediaPath;
        this.layerInfo = layerInfo;
    }

}
