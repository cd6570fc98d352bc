/*
 * Holds the settings of one text on the picture, with no logic beyond getting and setting. Alias
 * accessors read and write the same fields: getX/setX and getCenterX/setCenterX share centerX,
 * getY/setY and getCenterY/setCenterY share centerY, getAngle/setAngle and getRotation/setRotation
 * share rotation, and getTextColor/setTextColor and getColor/setColor share color. The copy
 * constructor lets an editor change a copy without touching the original.
 */
package com.dalrivio.lite.demo.editpicture.model;

import android.graphics.Color;

/**
 * A text laid on the picture: its words, colour, style, size (in picture pixels), centre and
 * rotation (degrees). The picture editors name the centre x/y or centerX/centerY, the rotation
 * angle or rotation and the colour textColor or color; each pair is one value.
 */
public class SubtitleInfo {
    /**
     * A new text starts at 60 picture pixels.
     */
    private static final float DEFAULT_TEXT_SIZE = 60f;

    /**
     * Not null-checked, so it may be null if passed so.
     */
    private String text;
    /**
     * A new text starts white, upright, not bold and not italic.
     */
    private int color = Color.WHITE;
    private boolean bold;
    private boolean italic;
    private float textSize = DEFAULT_TEXT_SIZE;
    /**
     * The centre starts at 0,0 until set.
     */
    private float centerX;
    private float centerY;
    private float rotation;

    public SubtitleInfo(String text) {
        this.text = text;
    }

    /**
     * Every field is copied, so changing the copy leaves the original alone. The String is shared,
     * which is fine since it is immutable.
     */
    public SubtitleInfo(SubtitleInfo other) {
        text = other.text;
        color = other.color;
        bold = other.bold;
        italic = other.italic;
        textSize = other.textSize;
        centerX = other.centerX;
        centerY = other.centerY;
        rotation = other.rotation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Same field as getColor, so setting either changes both.
     */
    public int getTextColor() {
        return color;
    }

    public void setTextColor(int color) {
        this.color = color;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    /**
     * Same value as getCenterX, and setX writes centerX.
     */
    public float getX() {
        return centerX;
    }

    public void setX(float x) {
        centerX = x;
    }

    public float getY() {
        return centerY;
    }

    public void setY(float y) {
        centerY = y;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Same value as getRotation, in degrees, and setAngle writes rotation.
     */
    public float getAngle() {
        return rotation;
    }

    public void setAngle(float angle) {
        rotation = angle;
    }
}
