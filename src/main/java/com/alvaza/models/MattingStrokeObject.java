/*
 * Keeps the outline settings of a cut-out subject and carries them across a Parcel. writeToParcel
 * and the Parcel constructor pass the seven fields in one order, which both must keep. The setters
 * clamp line and opacity to 0..1 and offsets to -1..1; the id constructor leaves the defaults.
 */
package com.alvaza.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An outline around the subject cut out of a clip (matting): drawn by the registered effect
 * effectId (its package at localPath) in a colour, a line width and opacity (0..1), shifted by an
 * offset (-1..1 of the frame on each axis).
 */
public class MattingStrokeObject implements Parcelable {
    private final int effectId;
    private String localPath;
    /**
     * Defaults are white, fully opaque, with line width and both offsets at 0.
     */
    private int color = Color.WHITE;
    private float line;
    private float alpha = 1;
    private float offSetX;
    private float offSetY;

    public MattingStrokeObject(int effectId) {
        this.effectId = effectId;
    }

    /**
     * Reads in writeToParcel's order and takes the values as written, without the setters'
     * clamping.
     */
    protected MattingStrokeObject(Parcel in) {
        effectId = in.readInt();
        localPath = in.readString();
        color = in.readInt();
        line = in.readFloat();
        alpha = in.readFloat();
        offSetX = in.readFloat();
        offSetY = in.readFloat();
    }

    /**
     * Rebuilds objects through the Parcel constructor.
     */
    public static final Creator<MattingStrokeObject> CREATOR = new Creator<MattingStrokeObject>() {
        @Override
        public MattingStrokeObject createFromParcel(Parcel in) {
            return new MattingStrokeObject(in);
        }

        @Override
        public MattingStrokeObject[] newArray(int size) {
            return new MattingStrokeObject[size];
        }
    };

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLine() {
        return line;
    }

    public void setLine(float line) {
        // Clamped to 0..1, so 1.4 stores 1 and -0.2 stores 0.
        this.line = Math.max(0, Math.min(1, line));
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = Math.max(0, Math.min(1, alpha));
    }

    public float getOffSetX() {
        return offSetX;
    }

    public void setOffSetX(float offSetX) {
        // Clamped to -1..1, so 1.5 stores 1.
        this.offSetX = Math.max(-1, Math.min(1, offSetX));
    }

    public float getOffSetY() {
        return offSetY;
    }

    public void setOffSetY(float offSetY) {
        this.offSetY = Math.max(-1, Math.min(1, offSetY));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field has to be written here and read in the Parcel constructor at the same place.
        dest.writeInt(effectId);
        dest.writeString(localPath);
        dest.writeInt(color);
        dest.writeFloat(line);
        dest.writeFloat(alpha);
        dest.writeFloat(offSetX);
        dest.writeFloat(offSetY);
    }
}
