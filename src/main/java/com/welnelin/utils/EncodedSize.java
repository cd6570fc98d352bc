/*
 * Stores video settings in a 20-slot int array, with bitrate at 3, frame rate at 4, video size at
 * 5–6 and preview size at 7–8; getValues returns the array itself. A preview dimension of 0 falls
 * back to the video dimension, and setPreviewSize can shrink the video size to the preview size.
 */
package com.welnelin.utils;

import java.io.Serializable;
import java.util.Arrays;

public class EncodedSize implements Serializable {

    private int[] values;

    public EncodedSize() {
        this.values = new int[20];
    }

    public String toString() {
        return "VideoConfiguration{preview  = " + this.values[7] + "*" + this.values[8] +
                " video = " + this.values[5] + "*" + this.values[6] +
                "configuration=" + Arrays.toString(this.values) +
                '}';
    }

    public void setBitRate(int kbps) {
        this.values[3] = kbps;
    }

    public void setFrameRate(int frameRate) {
        // Frame rates below 5 are raised to 5, so 0 becomes 5.
        this.values[4] = Math.max(5, frameRate);
    }

    public void setPreviewSize(int width, int height) {
        this.setPreviewSize(width, height, false);
    }

    public void setPreviewSize(int width, int height, boolean matchEncodeSize) {
        this.values[7] = width;
        this.values[8] = height;
        // Example: video 1920×1080 and preview 1280×720 with matchEncodeSize gives 1920 > 1280, so
        // the video becomes 1280×720; a video no larger than the preview stays unchanged.
        if (matchEncodeSize && Math.max(getVideoWidth(), getVideoHeight()) > Math.max(getPreviewWidth(), getPreviewHeight())) {
            setVideoSize(width, height);
        }
    }

    public void setVideoSize(int width, int height) {
        this.values[5] = width;
        this.values[6] = height;
    }

    public int getVideoWidth() {
        return this.values[5];
    }

    public int getVideoHeight() {
        return this.values[6];
    }

    public int[] getValues() {
        return this.values;
    }

    /**
     * A value of 0 means unset: preview width 0 with video width 720 returns 720.
     */
    public int getPreviewWidth() {
        return this.values[7] == 0 ? getVideoWidth() : this.values[7];
    }

    public int getPreviewHeight() {
        return this.values[8] == 0 ? getVideoHeight() : this.values[8];
    }
}
