package com.dalrivio.publik.fragment.subtitle.bean;

/**
 * Layout of a subtitle. The first constructor leaves height at 0, and the second leaves width and
 * rotation at 0. Scale is always 1, and visible, flipped, alpha and delay keep their defaults,
 * since nothing here sets them.
 */
public class SubtitleLayoutInfo {

    private float rotation;

    private int left;
    private int top;

    private int width;
    private int height;
    private boolean visible;
    private float scale = 1;
    private int delay;
    /**
     * Both constructors overwrite this -1 default.
     */
    private int gravity = -1;

    private boolean flipped;
    private float alpha;


    public float getScale() {
        return scale;
    }

    public int getLeft() {
        return left;
    }

    public int getGravity() {
        return gravity;
    }

    public int getHeight() {
        return height;
    }

    public int getDelay() {
        return delay;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getWidth() {
        return width;
    }

    public float getRotation() {
        return rotation;
    }

    public int getTop() {
        return top;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public boolean isVisible() {
        return visible;
    }

    public SubtitleLayoutInfo(int left, int top, int width, float rotation, int gravity) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.rotation = rotation;
        this.gravity = gravity;
    }

    public SubtitleLayoutInfo(int left, int top, int height, int gravity) {
        this.left = left;
        this.top = top;
        this.height = height;
        this.gravity = gravity;
    }

}
