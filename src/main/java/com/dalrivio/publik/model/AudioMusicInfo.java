/*
 * Carries a picked music piece between screens as a fixed value: the fields are set once,
 * writeToParcel writes them in a fixed order, and CREATOR rebuilds a copy by reading them back in
 * that same order.
 */
package com.dalrivio.publik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A piece of music picked for the video: its file and name, the part of it used (start and end)
 * and its whole length, all in milliseconds.
 */
public class AudioMusicInfo implements Parcelable {
    private final String path;
    private final String name;
    private final int start;
    private final int end;
    private final int duration;

    public AudioMusicInfo(String path, String name, int start, int end, int duration) {
        this.path = path;
        this.name = name;
        this.start = start;
        this.end = end;
        this.duration = duration;
    }

    /**
     * Java evaluates arguments left to right, so the reads run path, name, start, end, duration,
     * which is the order writeToParcel writes them; reordering either side would put values in the
     * wrong fields.
     */
    protected AudioMusicInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    /**
     * Returns the same start as getStart and getTrimStart, because the three names share one
     * field.
     */
    public int getStartTime() {
        return start;
    }

    public int getTrimStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getEndTime() {
        return end;
    }

    public int getTrimEnd() {
        return end;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object from a Parcel.
     */
    public static final Creator<AudioMusicInfo> CREATOR = new Creator<AudioMusicInfo>() {
        @Override
        public AudioMusicInfo createFromParcel(Parcel in) {
            return new AudioMusicInfo(in);
        }

        @Override
        public AudioMusicInfo[] newArray(int size) {
            return new AudioMusicInfo[size];
        }
    };
}
