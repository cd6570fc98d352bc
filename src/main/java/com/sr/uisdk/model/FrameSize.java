/*
 * An immutable holder for one frame's width and height and its index, set only through the
 * constructor.
 */
package com.sr.uisdk.model;

public class FrameSize {
    private int frameWidth;
    private int frameHeight;
    private int frameIndex;

    public FrameSize(int frameIndex, int frameWidth, int frameHeight) {
        this.frameIndex = frameIndex;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameIndex() {
        return frameIndex;
    }
}
