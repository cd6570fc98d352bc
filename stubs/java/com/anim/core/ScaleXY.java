/*
 * Stand-in for the scale value of the AE animation library the engine bundles (a modified Lottie,
 * not served by any registry): horizontal and vertical scale, 1 is the layer's own size.
 */
package com.anim.core;

public class ScaleXY {
    private final float scaleX;
    private final float scaleY;

    public ScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }
}
