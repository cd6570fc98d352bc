package com.pelvovik.model;

import androidx.annotation.DrawableRes;

/**
 * One preset text look in the subtitle style panel: its swatch, text colour and either an
 * outline (colour and width) or a label (background colour) behind the text. A colour of 0
 * means "none".
 */
public class PresetStyle {

    private final int id;
    @DrawableRes
    private final int icon;
    private final int textColor;
    private final int strokeColor;
    private final float strokeValue;
    private final int label;
    private int shadowColor;
    private float shadowValue;
    private float alpha = 1f;
    private boolean bold;
    private boolean italic;

    /** Text with an outline of the given colour and width (0..10). */
    public PresetStyle(@DrawableRes int icon, int textColor, int strokeColor, float strokeValue, int id) {
        this.icon = icon;
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        this.strokeValue = strokeValue;
        this.label = 0;
        this.id = id;
    }

    /** Text on a label of the given background colour, without outline. */
    public PresetStyle(@DrawableRes int icon, int textColor, int label, int id) {
        this.icon = icon;
        this.textColor = textColor;
        this.strokeColor = 0;
        this.strokeValue = 0;
        this.label = label;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeValue() {
        return strokeValue;
    }

    /** Background colour of the label, 0 for none. */
    public int getLabel() {
        return label;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowValue() {
        return shadowValue;
    }

    public PresetStyle setShadow(int color, float value) {
        this.shadowColor = color;
        this.shadowValue = value;
        return this;
    }

    /** Text opacity, 0..1. */
    public float getAlpha() {
        return alpha;
    }

    public PresetStyle setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public PresetStyle setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public PresetStyle setItalic(boolean italic) {
        this.italic = italic;
        return this;
    }
}
