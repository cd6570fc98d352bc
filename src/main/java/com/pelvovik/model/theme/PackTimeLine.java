/*
 * Stores a start and end time as two floats that can be passed through a Parcel. getDuration is
 * their difference with no check that end follows start, so a reversed pair gives a negative
 * duration.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 时间轴 起点 终点
 */
public class PackTimeLine implements Parcelable {

    public static final Creator<PackTimeLine> CREATOR = new Creator<PackTimeLine>() {
        @Override
        public PackTimeLine createFromParcel(Parcel in) {
            return new PackTimeLine(in);
        }

        @Override
        public PackTimeLine[] newArray(int size) {
            return new PackTimeLine[size];
        }
    };
    private float lineFrom;
    private float lineTo;

    public PackTimeLine() {

    }

    public PackTimeLine(float start,float end){
        lineFrom = start;
        lineTo = end;
    }

    /**
     * Example: lineFrom 2.5 and lineTo 7 give 4.5.
     */
    public float getDuration() {
        return lineTo - lineFrom;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    /**
     * Reads lineFrom then lineTo, matching writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        lineFrom = in.readFloat();
        lineTo = in.readFloat();
    }

    public void setTimeLine(float lineFrom, float lineTo) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(lineFrom);
        dest.writeFloat(lineTo);
    }

    protected PackTimeLine(Parcel in) {
        readFromParcel(in);
    }
}
