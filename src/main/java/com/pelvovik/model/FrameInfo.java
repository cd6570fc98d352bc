package com.pelvovik.model;

/**
 * One picture of an animated sticker: when it shows (milliseconds into the animation) and its
 * file.
 */
public class FrameInfo {
    public int time;
    public String pic;

    public FrameInfo() {
    }
}
