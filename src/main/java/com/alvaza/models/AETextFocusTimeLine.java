/*
 * Mutable pair of float start and end frames for a text highlight span; the setters change either
 * bound alone, with no check that start stays before end.
 */
package com.alvaza.models;

/**
 * ae文字高亮时线
 */
public class AETextFocusTimeLine {

    private float startFrame;
    private float endFrame;

    public AETextFocusTimeLine(float startFrame, float endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(float startFrame) {
        this.startFrame = startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(float endFrame) {
        this.endFrame = endFrame;
    }
}
