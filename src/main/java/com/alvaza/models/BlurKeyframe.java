/*
 * Holds one keyframe's blur settings, with setters that return this for chaining. The parcel
 * constructor reads the fields in the order writeToParcel writes them: type ordinal, intensity,
 * inner radius, centre x, centre y, time. The blur type travels as its enum ordinal, with -1 for
 * null. setCenterPointF and copy make a new PointF, so the keyframe keeps no point it was handed.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A blur of a clip at one moment of its motion keyframes: the kind of blur, its strength, the
 * radius left sharp (edge blur) and its centre (fractions of the frame), at a time in seconds from
 * the clip's start.
 */
public class BlurKeyframe implements Parcelable {
    private VisualFilterConfig.BlurConfig.BlurType blurType;
    private float intensity;
    private float innerRadius;
    /**
     * Defaults to the middle of the frame.
     */
    private PointF centerPointF = new PointF(0.5f, 0.5f);
    private float atTime;

    public BlurKeyframe(VisualFilterConfig.BlurConfig.BlurType blurType) {
        this.blurType = blurType;
    }

    protected BlurKeyframe(Parcel in) {
        int type = in.readInt();
        // The ordinal indexes values(), so reading needs the BlurType constants in the order they
        // had when written; -1 gives back null.
        blurType = type < 0 ? null : VisualFilterConfig.BlurConfig.BlurType.values()[type];
        intensity = in.readFloat();
        innerRadius = in.readFloat();
        // Java evaluates the arguments left to right, so x is read before y, matching the write
        // order.
        centerPointF = new PointF(in.readFloat(), in.readFloat());
        atTime = in.readFloat();
    }

    public static final Creator<BlurKeyframe> CREATOR = new Creator<BlurKeyframe>() {
        @Override
        public BlurKeyframe createFromParcel(Parcel in) {
            return new BlurKeyframe(in);
        }

        @Override
        public BlurKeyframe[] newArray(int size) {
            return new BlurKeyframe[size];
        }
    };

    public VisualFilterConfig.BlurConfig.BlurType getBlurType() {
        return blurType;
    }

    public BlurKeyframe setBlurType(VisualFilterConfig.BlurConfig.BlurType blurType) {
        this.blurType = blurType;
        return this;
    }

    public float getIntensity() {
        return intensity;
    }

    public BlurKeyframe setIntensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    public float getInnerRadius() {
        return innerRadius;
    }

    public BlurKeyframe setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        return this;
    }

    public PointF getCenterPointF() {
        // The stored point itself, not a copy: changing it changes this keyframe.
        return centerPointF;
    }

    public BlurKeyframe setCenterPointF(PointF centerPointF) {
        // Copies the coordinates so later changes to the caller's point leave the keyframe as set;
        // a null argument throws NullPointerException.
        this.centerPointF = new PointF(centerPointF.x, centerPointF.y);
        return this;
    }

    /**
     * Seconds from the clip's start.
     */
    public float getAtTime() {
        return atTime;
    }

    public BlurKeyframe setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    public BlurKeyframe copy() {
        BlurKeyframe copy = new BlurKeyframe(blurType);
        copy.intensity = intensity;
        copy.innerRadius = innerRadius;
        // A new point, so the copy and the original never share one centre.
        copy.centerPointF = new PointF(centerPointF.x, centerPointF.y);
        copy.atTime = atTime;
        return copy;
    }

    @Override
    public int describeContents() {
        // Nothing to flag: the parcel holds plain numbers only.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, which the parcel constructor reads back as null.
        dest.writeInt(blurType == null ? -1 : blurType.ordinal());
        dest.writeFloat(intensity);
        dest.writeFloat(innerRadius);
        dest.writeFloat(centerPointF.x);
        dest.writeFloat(centerPointF.y);
        dest.writeFloat(atTime);
    }
}
