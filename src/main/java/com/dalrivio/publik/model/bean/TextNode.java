package com.dalrivio.publik.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text placement, timing (seconds) and style that can be passed between components through a
 * Parcel.
 */
public class TextNode implements Parcelable {

    private float x;
    private float y;
    /**
     * 文本
     */
    private String text;
    /**
     * 字间距
     */
    private float spacing = 0.3f;
    /*
     * 字体
     */
    private String fontPath = null;
    /**
     * 角度
     */
    private float rotation = 0f;
    /**
     * 字体颜色
     */
    private String color = "#ffffff";
    /**
     * 阴影
     */
    private float shadowRadius = 0;
    private String shadowColor = "#ffffff";
    private float shadowAlpha = 0;
    private float strokeWidth = 0;
    /**
     * Shown from startTime to endTime; the entry animation takes animDuration of it (seconds).
     */
    private float startTime;
    private float endTime;
    private float animDuration;

    public TextNode() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is x, y, spacing, text, fontPath, rotation, color, shadowRadius,
        // shadowColor, shadowAlpha, strokeWidth, startTime, endTime, animDuration. The Parcel constructor must read in exactly this order, since Parcel values
        // carry no names.
        dest.writeFloat(this.x);
        dest.writeFloat(this.y);
        dest.writeFloat(this.spacing);
        dest.writeString(this.text);
        dest.writeString(this.fontPath);
        dest.writeFloat(this.rotation);
        dest.writeString(this.color);
        dest.writeFloat(this.shadowRadius);
        dest.writeString(this.shadowColor);
        dest.writeFloat(this.shadowAlpha);
        dest.writeFloat(this.strokeWidth);
        dest.writeFloat(this.startTime);
        dest.writeFloat(this.endTime);
        dest.writeFloat(this.animDuration);
    }

    public TextNode(float x, float y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }


    /**
     * Every field is overwritten from the Parcel, so the declared defaults such as spacing 0.3 and
     * color #ffffff only apply to the other constructors.
     */
    protected TextNode(Parcel in) {
        this.x = in.readFloat();
        this.y = in.readFloat();
        this.spacing = in.readFloat();
        this.text = in.readString();
        this.fontPath = in.readString();
        this.rotation = in.readFloat();
        this.color = in.readString();
        this.shadowRadius = in.readFloat();
        this.shadowColor = in.readString();
        this.shadowAlpha = in.readFloat();
        this.strokeWidth = in.readFloat();
        this.startTime = in.readFloat();
        this.endTime = in.readFloat();
        this.animDuration = in.readFloat();
    }

    /**
     * A separate node with the same values.
     */
    public TextNode copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new TextNode(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public String getText() {
        return text;
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * The text colour, e.g. "#ffffff".
     */
    public String getTextColor() {
        return color;
    }

    /**
     * The colour of the outline, which the stroke and the shadow are drawn in.
     */
    public String getOutlineColor() {
        return shadowColor;
    }

    public String getStrokeColor() {
        return shadowColor;
    }

    public float getShadowSize() {
        return shadowRadius;
    }

    /**
     * 0 to 1.
     */
    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public float getAnimDuration() {
        return animDuration;
    }

    public static final Creator<TextNode> CREATOR = new Creator<TextNode>() {
        @Override
        public TextNode createFromParcel(Parcel source) {
            return new TextNode(source);
        }

        @Override
        public TextNode[] newArray(int size) {
            return new TextNode[size];
        }
    };
}
