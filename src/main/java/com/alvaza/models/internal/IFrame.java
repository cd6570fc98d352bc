/*
 * Parcelable pairing of an integer time with a file path, both fixed once constructed.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class IFrame implements Parcelable {
    private int atTime;
    private String path;

    /**
     * atTime is stored as given, with no sign or range check. path may be null, since Parcel's
     * writeString and readString carry null.
     */
    public IFrame(int atTime, String path) {
        this.atTime = atTime;
        this.path = path;
    }

    public int getAtTime() {
        return atTime;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(atTime);
        dest.writeString(path);
    }

    public static final Creator<IFrame> CREATOR = new Creator<IFrame>() {
        @Override
        public IFrame createFromParcel(Parcel p) {
            return new IFrame(p);
        }

        @Override
        public IFrame[] newArray(int size) {
            return new IFrame[size];
        }
    };

    /**
     * Reads atTime and then path, the order writeToParcel writes them; keep the two in step.
     */
    protected IFrame(Parcel in) {
        atTime = in.readInt();
        path = in.readString();
    }

    @Override
    public String toString() {
        return "IFrame{" +
                "atTime=" + atTime +
                ", path='" + path + '\'' +
                '}';
    }
}
