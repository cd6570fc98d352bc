package com.alvaza.models.caption;

/**
 * One colour of a fancy text's fill or stroke: the colour and where it stands in its gradient
 * (0 at the start, 1 at the end).
 */
public class EffectColor {
    private final int color;
    private final float position;

    public EffectColor(int color, float position) {
        this.color = color;
        this.position = position;
    }

    public int getColor() {
        return color;
    }

    public float getPosition() {
        return position;
    }
}
