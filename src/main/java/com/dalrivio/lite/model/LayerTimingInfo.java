/*
 * Holds a layer's duration, seek offset and preTime as floats, all set once in the constructor
 * with no setters, so each instance is fixed.
 */
package com.dalrivio.lite.model;

/**
 * AETemplate 图层信息
 */
public class LayerTimingInfo {

    /***
     * 时长
     */
    private float duration;
    /***
     * 偏移位置
     */
    private float seekTime;
    private float preTime;

    public LayerTimingInfo(float duration, float seekTime, float preTime) {
        this.duration = duration;
        this.seekTime = seekTime;
        this.preTime = preTime;
    }

    /**
     * 时长
     */
    public float getDuration() {
        return duration;
    }

    /**
     * 偏移位置
     */
    public float getSeekTime() {
        return seekTime;
    }

    public float getPreTime() {
        return preTime;
    }

    /**
     * Prints the labels LayerInfo, nSeekTo and nPreTime instead of the class and field names, so
     * log searches must use those labels.
     */
    @Override
    public String toString() {
        return "LayerInfo{" +
                "duration=" + duration +
                ", nSeekTo=" + seekTime +
                ", nPreTime=" + preTime +
                '}';
    }
}
