package com.alvaza.recorder.modal;

import java.io.Serializable;

/**
 * Video settings of a recording: the output size, the capture (camera) resolution, bit rate,
 * frame rate, key frame time and the camera facing. Kept in one int array, like AudioParams, so
 * that the encoder gets them as one block (getParams).
 *
 * @hide
 */
public class VideoConfig2 implements Serializable {
    /**
     * Slots: 0 width, 1 height, 2 capture width, 3 capture height, 4 bit rate, 5 frame rate,
     * 6 key frame time (s), 7 front camera (0/1), 8 portrait (0/1).
     */
    private int[] values = new int[9];

    public VideoConfig2() {
        values[0] = 640;
        values[1] = 360;
        values[2] = 1280;
        values[3] = 720;
        values[4] = 4000 * 1000;
        values[5] = 30;
        values[6] = 1;
        values[7] = 1;
    }

    public VideoConfig2(int[] params) {
        System.arraycopy(params, 0, values, 0, Math.min(params.length, values.length));
    }

    public int[] getParams() {
        return values;
    }

    /**
     * Portrait swaps the output size so that its long side is the height.
     */
    public void setPortrait(boolean portrait) {
        values[8] = portrait ? 1 : 0;
        int w = values[0], h = values[1];
        if (portrait == (w > h)) {
            setSize(h, w);
        }
    }

    public void setSize(int width, int height) {
        values[0] = width;
        values[1] = height;
    }

    public int getWidth() {
        return values[0];
    }

    public int getHeight() {
        return values[1];
    }

    /**
     * The output's width to height ratio: 720x1280 gives 0.5625.
     */
    public float getScale() {
        return values[1] > 0 ? values[0] / (float) values[1] : 0;
    }

    public void setResolution(int width, int height) {
        values[2] = width;
        values[3] = height;
    }

    public int getCaptureWidth() {
        return values[2];
    }

    public int getCaptureHeight() {
        return values[3];
    }

    public int getBitrate() {
        return values[4];
    }

    public void setBitrate(int bitrate) {
        values[4] = bitrate;
    }

    public int getFrameRate() {
        return values[5];
    }

    public void setFrameRate(int frameRate) {
        values[5] = frameRate;
    }

    public int getKeyFrameTime() {
        return values[6];
    }

    public void setKeyFrameTime(int time) {
        values[6] = time;
    }

    public boolean isFrontCamera() {
        return values[7] == 1;
    }

    public void setFrontCamera(boolean front) {
        values[7] = front ? 1 : 0;
    }
}
