/*
 * Holds export settings (video and audio modes, bitrate, frame rate, resolution and its label) and
 * carries them between components as a Parcelable.
 */
package com.pelvovik.demo.text.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportInfo implements Parcelable {



    /**
     * Defaults give an export of 720 lines at 24 frames per second with bitrate 8 and both modes
     * 1.
     */
    private int videoMode = 1;
    private int audioMode = 1;

    private float bitrate = 8f;
    private int frameRate = 24;
    private int resolution = 720;

    private String resolutionLabel = "720 P";

    public ExportInfo() {

    }




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(videoMode);
        dest.writeInt(audioMode);
        dest.writeFloat(bitrate);
        dest.writeInt(frameRate);
        dest.writeInt(resolution);
        dest.writeString(resolutionLabel);

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected ExportInfo(Parcel in) {

        videoMode = in.readInt();
        audioMode = in.readInt();
        bitrate = in.readFloat();
        frameRate = in.readInt();
        resolution = in.readInt();
        resolutionLabel = in.readString();
    }

    public static final Creator<ExportInfo> CREATOR = new Creator<ExportInfo>() {
        @Override
        public ExportInfo createFromParcel(Parcel in) {
            return new ExportInfo(in);
        }

        @Override
        public ExportInfo[] newArray(int size) {
            return new ExportInfo[size];
        }
    };
}
