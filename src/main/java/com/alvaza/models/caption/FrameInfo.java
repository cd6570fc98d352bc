/*
 * Pairs a time with a file path, both public and stored as given, and carries them through a
 * Parcel by writing the time then the path.
 */
package com.alvaza.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @hide
 */
public class FrameInfo implements Parcelable {
    public int time;
    public String path;

    public FrameInfo(int time, String path) {
        this.time = time;
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.time);
        dest.writeString(this.path);
    }

    /**
     * Reads in the exact order writeToParcel writes, time then path; changing one side without the
     * other shifts every value read after it from the same parcel.
     */
    protected FrameInfo(Parcel in) {
        this.time = in.readInt();
        this.path = in.readString();
    }

    public static final Parcelable.Creator<FrameInfo> CREATOR = new Parcelable.Creator<FrameInfo>() {
        @Override
        public FrameInfo createFromParcel(Parcel source) {
            return new FrameInfo(source);
        }

        @Override
        public FrameInfo[] newArray(int size) {
            return new FrameInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FrameInfo{" +
                "time=" + time +
                ", path='" + path + '\'' +
                '}';
    }
}
