/*
 * Holds one entry of the recorder's library: either an audio file with path, duration, format,
 * size and creation time, or a folder whose item count is kept in number. It is Parcelable so it
 * can be passed between Android components, and writeToParcel and the Parcel constructor must
 * handle fields in the same order. @Keep stops code shrinking from removing the class.
 */
package com.pelvovik.demo.recorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class RecordAudioInfo implements Parcelable {

    /**
     * Stays -1 until setId is called; it is not written to the parcel, so a copy read back also
     * has -1.
     */
    private int id = -1;
    private String path;
    private int duration;
    private String name;
    private String format;
    private long createTime;
    private boolean isDirectory = false;
    private int number;
    private String size;
    private String uri;

    public RecordAudioInfo(){}

    /**
     * Leaves isDirectory false, number 0, and size and uri null, so this builds a file entry with
     * no size.
     */
    public RecordAudioInfo(String path, int duration, String name, String format, long createTime) {
        this.path = path;
        this.duration = duration;
        this.name = name;
        this.createTime = createTime;
        this.format = format;
    }

    /**
     * Full form used for both files and folders; uri still stays null until setUri is called.
     */
    public RecordAudioInfo(String path, int duration, String name, String format, long createTime,
                           boolean isDir, int num, String size) {
        this.path = path;
        this.duration = duration;
        this.name = name;
        this.format = format;
        this.createTime = createTime;
        this.isDirectory = isDir;
        this.number = num;
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getFormat() {
        return format;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getNumber() {
        return number;
    }

    public String getSize() {
        return size;
    }

    public String getUri() {
        return uri;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    @Override
    public String toString() {
        // Covers path, duration, name, format and createTime only.
        return "AudioInfo{" +
                "path='" + path + '\'' +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                ", format=" + format +
                ", createTime=" + createTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: path, duration, name, createTime, format, isDirectory,
        // number, size, uri. The constructor below reads the same sequence, so any change must be
        // made in both places.
        dest.writeString(this.path);
        dest.writeInt(this.duration);
        dest.writeString(this.name);
        dest.writeLong(this.createTime);
        dest.writeString(this.format);
        // The flag is written as the int 1 or 0.
        dest.writeInt(this.isDirectory ? 1 : 0);
        dest.writeInt(this.number);
        dest.writeString(this.size);
        dest.writeString(this.uri);
    }

    protected RecordAudioInfo(Parcel in) {
        this.path = in.readString();
        this.duration = in.readInt();
        this.name = in.readString();
        this.createTime = in.readLong();
        this.format = in.readString();
        // Any nonzero value reads back as true.
        this.isDirectory = in.readInt() != 0;
        this.number = in.readInt();
        this.size = in.readString();
        this.uri = in.readString();
    }

    /**
     * Used by Android and by RecordList to rebuild entries and arrays from a parcel.
     */
    public static final Parcelable.Creator<RecordAudioInfo> CREATOR = new Parcelable.Creator<RecordAudioInfo>() {
        @Override
        public RecordAudioInfo createFromParcel(Parcel source) {
            return new RecordAudioInfo(source);
        }

        @Override
        public RecordAudioInfo[] newArray(int size) {
            return new RecordAudioInfo[size];
        }
    };
}
