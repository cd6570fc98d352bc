/*
 * Holds one guide line on the ruler: its direction and a float position. It can be copied, or
 * written to and rebuilt from an Android Parcel as an int then a float, which readFromParcel reads
 * back in the same order.
 */
package com.pelvovik.model.ruler;

import android.os.Parcel;
import android.os.Parcelable;

public class DottedInfo implements Parcelable {
    private RulerType type = RulerType.HORIZONTAL;
    private float value = 0.0f;

    public DottedInfo(RulerType type, float value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Returns a separate instance, so a caller that changes the copy does not change this object.
     */
    public DottedInfo copy() {
        return new DottedInfo(type, value);
    }

    public RulerType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public void setType(RulerType type) {
        this.type = type;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
        int tmpType = in.readInt();
        // An int of -1 becomes a null type. Any other value indexes RulerType.values(), so
        // reordering the enum constants changes what stored data means.
        this.type = tmpType == -1 ? null : RulerType.values()[tmpType];
        this.value = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1 because an ordinal is never negative.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeFloat(this.value);
    }

    protected DottedInfo(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<DottedInfo> CREATOR = new Creator<DottedInfo>() {
        public DottedInfo createFromParcel(Parcel source) {
            return new DottedInfo(source);
        }

        public DottedInfo[] newArray(int size) {
            return new DottedInfo[size];
        }
    };
}
