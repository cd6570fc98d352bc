package com.dalrivio.publik.fragment.subtitle.bean;

/**
 * Layout of a subtitle. The first constructor leaves height at 0, and the second leaves width and
 * rotation at 0. Scale is always 1, and visible, flipped, alpha and delay keep their defaults,
 * since nothing here sets them.
 * <p>
 * The style page's presets are built with it as (picture, text colour, stroke colour, stroke
 * width, id) and (picture, text colour, label colour, id): the getters below read them under those
 * names. A preset carries no shadow, bold or italic, and is fully opaque.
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
    private float alpha = 1;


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

    public int getTextColor() {
        return top;
    }

    public int getStrokeColor() {
        return width;
    }

    public float getStrokeWidth() {
        return rotation;
    }

    public int getLabelColor() {
        return height;
    }

    public int getStyleId() {
        return gravity;
    }

    public int getShadowColor() {
        return 0;
    }

    public float getShadowRadius() {
        return 0;
    }

    public float getShadowDistance() {
        return 0;
    }

    public boolean isBold() {
        return false;
    }

    public boolean isItalic() {
        return false;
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
