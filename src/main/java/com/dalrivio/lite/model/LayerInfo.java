/*
 * Immutable timing record for a layer: a duration, a seek position and a preceding time, fixed at
 * construction and read through getters.
 */
package com.dalrivio.lite.model;

public class LayerInfo {
    private float duration;//持续时长
    private float seekTo;
    private float preTime;

    public LayerInfo(float duration, float seekTo, float preTime) {
        this.duration = duration;
        this.seekTo = seekTo;
        this.preTime = preTime;
    }

    public float getDuration() {
        return duration;
    }

    public float getPreTime() {
        return preTime;
    }

    public float getSeekTo() {
        return seekTo;
    }

    @Override
    public String toString() {
        return "LayerInfo{" +
                "duration=" + duration +
                ", nSeekTo=" + seekTo +
                ", nPreTime=" + preTime +
                '}';
    }
}
