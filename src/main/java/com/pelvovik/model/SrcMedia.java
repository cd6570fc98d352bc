/*
 * Keeps what is needed to rebuild a clip from its source file: the path, the constant speed and
 * hold-pitch flag, the speed curve points and the trim range. Values come in through the
 * constructor or a parcel, and only setTrimInfo changes them afterwards.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The source a clip was made from (before a reverse or a segmentation): its file, speed and
 * trim, so the clip can be made again from it.
 */
public class SrcMedia implements Parcelable {
    private String src;
    private float speed;
    private boolean speedHoldPitch;
    private ArrayList<SpeedCurvePoint> curvePoints;
    private float trimStart;
    private float trimEnd;

    public SrcMedia(String src, float speed, boolean speedHoldPitch, List<SpeedCurvePoint> curvePoints,
                    float trimStart, float trimEnd) {
        this.src = src;
        this.speed = speed;
        this.speedHoldPitch = speedHoldPitch;
        // The caller's list is copied, so later edits to it don't reach this object. null stays
        // null, and writeTypedList with createTypedArrayList carries null through the parcel too.
        this.curvePoints = curvePoints == null ? null : new ArrayList<>(curvePoints);
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    /**
     * Reads in the same order writeToParcel writes; both must change together.
     */
    protected SrcMedia(Parcel in) {
        src = in.readString();
        speed = in.readFloat();
        speedHoldPitch = in.readByte() != 0;
        curvePoints = in.createTypedArrayList(SpeedCurvePoint.CREATOR);
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(src);
        dest.writeFloat(speed);
        dest.writeByte((byte) (speedHoldPitch ? 1 : 0));
        dest.writeTypedList(curvePoints);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SrcMedia> CREATOR = new Creator<SrcMedia>() {
        @Override
        public SrcMedia createFromParcel(Parcel in) {
            return new SrcMedia(in);
        }

        @Override
        public SrcMedia[] newArray(int size) {
            return new SrcMedia[size];
        }
    };

    /**
     * Takes the trim of the clip's tag (its range in the source).
     */
    public void setTrimInfo(VideoOb videoOb) {
        // A null tag leaves the current trim as it is; otherwise rStart and rEnd replace both
        // ends.
        if (videoOb != null) {
            trimStart = videoOb.rStart;
            trimEnd = videoOb.rEnd;
        }
    }

    public String getSrc() {
        return src;
    }

    public float getSpeed() {
        return speed;
    }

    public boolean isSpeedHoldPitch() {
        return speedHoldPitch;
    }

    public List<SpeedCurvePoint> getCurvePoints() {
        // Returns the live list, not a copy.
        return curvePoints;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }
}
