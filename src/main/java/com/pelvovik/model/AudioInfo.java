/*
 * Holds one voice recording's file, its timeline span in milliseconds and a mix factor, and turns
 * them into engine music through getAudio, which converts the span to seconds. Instances can be
 * copied field by field or passed through a Parcel. The constructor that reads a Parcel must take
 * the fields in the same order that writeToParcel puts them.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;

/**
 * A voice recorded over the video: its file and where on the timeline (milliseconds) the
 * recording started and ended.
 */
public class AudioInfo implements Parcelable {
    private int id;
    private String path;
    private int startRecordTime;
    private int endRecordTime;
    /**
     * New recordings start at 100. The copy constructor and the Parcel constructor replace it with
     * the source's value.
     */
    private int mixFactor = 100;

    public AudioInfo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public AudioInfo(AudioInfo info) {
        id = info.id;
        path = info.path;
        startRecordTime = info.startRecordTime;
        endRecordTime = info.endRecordTime;
        mixFactor = info.mixFactor;
    }

    /**
     * Reads id, path, start, end and mix factor in exactly the order writeToParcel writes them.
     * Changing one side without the other shifts every later value.
     */
    protected AudioInfo(Parcel in) {
        id = in.readInt();
        path = in.readString();
        startRecordTime = in.readInt();
        endRecordTime = in.readInt();
        mixFactor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeInt(startRecordTime);
        dest.writeInt(endRecordTime);
        dest.writeInt(mixFactor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };

    /**
     * @return the recording as engine music placed where it was recorded
     */
    public Music getAudio() {
        Music music = VirtualVideo.createMusic(path);
        // Milliseconds become seconds here. A recording from 1500 to 4250 ms is placed at 1.5 to
        // 4.25 s, and dividing by 1000f keeps the fraction that integer division would drop.
        music.setTimelineRange(startRecordTime / 1000f, endRecordTime / 1000f);
        music.setMixFactor(mixFactor);
        return music;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getStartRecordTime() {
        return startRecordTime;
    }

    public void setStartRecordTime(int startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    public int getEndRecordTime() {
        return endRecordTime;
    }

    public void setEndRecordTime(int endRecordTime) {
        this.endRecordTime = endRecordTime;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }
}
