/*
 * Describes one piece of music, its display name and its source type, and passes them between
 * components as a Parcelable.
 */
package com.pelvovik.demo.text.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;

public class MusicInfo implements Parcelable {



    private final  MusicType musicType;
    private  final Music music;
    private  final String musicName;

    public MusicInfo(Music music, String musicName, MusicType musicType) {
        this.music = music;
        this.musicName = musicName;
        this.musicType = musicType;
    }
    public Music getMusic() {
        return music;
    }


    public String getMusicName() {
        return musicName;
    }

    public MusicType getMusicType() {
        return musicType;
    }

    @Override
    public String toString() {
        return "MusicInfo{" +
                "mMusic=" + music +
                ", mMusicName='" + musicName + '\'' +
                ", mMusicType=" + musicType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The type travels as its ordinal, so musicType must not be null when writing.
        dest.writeInt(musicType.ordinal());
        dest.writeParcelable(music, flags);
        dest.writeString(musicName);

    }

    protected MusicInfo(Parcel in) {
        // Rebuilds the type from its ordinal, so inserting or reordering MusicType constants makes
        // earlier parcels decode as a different type.
        musicType = MusicType.values()[in.readInt()];
        // Uses Music's own class loader so the nested Parcelable can be created on read.
        music = in.readParcelable(Music.class.getClassLoader());
        musicName = in.readString();
    }

    public static final Creator<MusicInfo> CREATOR = new Creator<MusicInfo>() {
        @Override
        public MusicInfo createFromParcel(Parcel in) {
            return new MusicInfo(in);
        }

        @Override
        public MusicInfo[] newArray(int size) {
            return new MusicInfo[size];
        }
    };

    public enum MusicType{
        /**
         * Order matters because the parcel form stores the ordinal.
         */
        DEFAULT,NETWORK,LOCAL,VIDEO
    }

}
