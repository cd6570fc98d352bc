package com.alvaza.models.caption;

import java.util.ArrayList;
import java.util.List;

/**
 * One stroke of a fancy text: its width, its colours (one, or a gradient along an angle).
 */
public class EffectColorConfig {
    private final List<EffectColor> colors = new ArrayList<>();
    private boolean gradient;
    private float outline;
    /** The gradient's direction: its angle and the angles its first and last colours start at. */
    private float[] colorAngle;

    /** @param gradient whether the colours blend into each other (else they stand in bands) */
    public EffectColorConfig gradient(boolean gradient) {
        this.gradient = gradient;
        return this;
    }

    /** @param outline the stroke's width */
    public EffectColorConfig setOutline(float outline) {
        this.outline = outline;
        return this;
    }

    public EffectColorConfig addColor(EffectColor color) {
        colors.add(color);
        return this;
    }

    public EffectColorConfig setColorAngle(float angle, float startAngle, float endAngle) {
        colorAngle = new float[]{angle, startAngle, endAngle};
        return this;
    }
}
