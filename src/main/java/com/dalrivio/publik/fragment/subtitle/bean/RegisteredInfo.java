/*
 * Holds a name, a count and an enabled flag, which have getters only, and can be written to and
 * rebuilt from a Parcel.
 */
package com.dalrivio.publik.fragment.subtitle.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisteredInfo implements Parcelable {

    private String name;
    private int count;

    private boolean enabled;

    public RegisteredInfo(String name, int count, boolean enabled) {
        this.name = name;
        this.count = count;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        // The boolean goes into the parcel as one byte, 1 or 0.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other misreads the parcel. Any nonzero byte reads back as enabled.
     */
    protected RegisteredInfo(Parcel in) {
        this.name = in.readString();
        this.count = in.readInt();
        this.enabled = in.readByte() != 0;
    }

    /**
     * Used by Parcel readers to rebuild instances through the parcel constructor.
     */
    public static final Creator<RegisteredInfo> CREATOR = new Creator<RegisteredInfo>() {
        @Override
        public RegisteredInfo createFromParcel(Parcel source) {
            return new RegisteredInfo(source);
        }

        @Override
        public RegisteredInfo[] newArray(int size) {
            return new RegisteredInfo[size];
        }
    };
}
