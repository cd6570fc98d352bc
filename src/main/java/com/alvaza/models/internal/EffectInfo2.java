/*
 * Mutable holder of an effect's id, color and duration; every value stays zero until its setter
 * runs.
 */
package com.alvaza.models.internal;

import com.alvaza.models.customfilter.IEffect;

/**
 * @hide
 */
public class EffectInfo2 implements IEffect {
    private int id;
    private int color;
    private float duration;

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
