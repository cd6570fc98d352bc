/*
 * Holds one saved recording (its path, duration, name and creation time) and can write itself to a
 * Parcel and be read back. AudioDbManager persists it in this form inside a RecordList. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.dalrivio.lite.demo.audio.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordAudioInfo implements Parcelable {
    private String path;
    private int duration;
    private String name;
    private long createTime;

    public RecordAudioInfo(String path, int duration, String name, long createTime) {
        this.path = path;
        this.duration = duration;
        this.name = name;
        this.createTime = createTime;
    }

    /**
     * The read order (string, int, string, long) must match writeToParcel. Reordering either side
     * shifts every later field and corrupts lists already stored in preferences.
     */
    protected RecordAudioInfo(Parcel in) {
        path = in.readString();
        duration = in.readInt();
        name = in.readString();
        createTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(duration);
        dest.writeString(name);
        dest.writeLong(createTime);
    }

    /**
     * RecordList.createTypedArrayList uses this creator to rebuild each element of a stored list.
     */
    public static final Creator<RecordAudioInfo> CREATOR = new Creator<RecordAudioInfo>() {
        @Override
        public RecordAudioInfo createFromParcel(Parcel source) {
            return new RecordAudioInfo(source);
        }

        @Override
        public RecordAudioInfo[] newArray(int size) {
            return new RecordAudioInfo[size];
        }
    };

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        return "AudioInfo{" +
                "path='" + path + '\'' +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
