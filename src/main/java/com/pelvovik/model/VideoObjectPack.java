/*
 * Holds a clip in its other playback direction together with the source range the reversed file
 * covers, and carries both across a Parcel, the reader mirroring the writer field for field.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MediaObject;

/**
 * The other direction of a clip that was reversed: the clip in that direction and the range of
 * the source the reversed file covers.
 */
public class VideoObjectPack implements Parcelable {
    public MediaObject mediaObject;
    public boolean isReverse;
    public float originReverseStartTime;
    public float originReverseEndTime;
    public int type;

    /**
     * type is not set here and stays 0 until setType is called.
     */
    public VideoObjectPack(MediaObject mediaObject, boolean isReverse, float originReverseStartTime,
                           float originReverseEndTime) {
        this.mediaObject = mediaObject;
        this.isReverse = isReverse;
        this.originReverseStartTime = originReverseStartTime;
        this.originReverseEndTime = originReverseEndTime;
    }

    /**
     * Same order as writeToParcel: clip, reverse flag as a byte, start, end, type; a null
     * mediaObject written comes back null.
     */
    protected VideoObjectPack(Parcel in) {
        mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        isReverse = in.readByte() != 0;
        originReverseStartTime = in.readFloat();
        originReverseEndTime = in.readFloat();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type goes last, so it travels even though the constructor never sets it.
        dest.writeParcelable(mediaObject, flags);
        dest.writeByte((byte) (isReverse ? 1 : 0));
        dest.writeFloat(originReverseStartTime);
        dest.writeFloat(originReverseEndTime);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoObjectPack> CREATOR = new Creator<VideoObjectPack>() {
        @Override
        public VideoObjectPack createFromParcel(Parcel in) {
            return new VideoObjectPack(in);
        }

        @Override
        public VideoObjectPack[] newArray(int size) {
            return new VideoObjectPack[size];
        }
    };

    public void setType(int type) {
        this.type = type;
    }
}
