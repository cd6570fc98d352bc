/*
 * Describes one preprocessing step as a filter name plus a source file and a destination file, and
 * can be written to and read from a Parcel. The string constants are filter names that filterEx
 * may hold; isSegment checks for "Segment" only. Parceling writes and reads the three strings in
 * one fixed order, filterEx, fileFrom, fileTo, and both sides must keep that order matched.
 */
package com.dalrivio.camera.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class PreProcessInfo implements Parcelable {
    public static final String Cartoon = "Cartoon";
    public static final String LAVENDER = "Lavender";
    public static final String WARM = "Warm";
    public static final String GOTHIC = "Gothic";
    public static final String SCREAM = "Scream";
    public static final String MONONOKE = "Mononoke";
    public static final String Sketch = "Sketch";
    public static final String COMIC = "Comic";
    public static final String WAVE = "Wave";
    public static final String FACE = "Face";
    public static final String SEGMENT = "Segment";
    public static final String COLOR_PENCIL = "Color_pencil";


    private String filterEx,fileFrom,fileTo;
    public PreProcessInfo(String filterEx, String fileFrom, String fileTo) {
        super();
        this.filterEx = filterEx;
        this.fileFrom = fileFrom;
        this.fileTo = fileTo;
    }


    public String getFileFrom() {
        return fileFrom;
    }

    public String getFileTo() {
        return fileTo;
    }

    public String getFilterEx() {
        return filterEx;
    }

    public boolean isSegment(){
        return SEGMENT.equals(filterEx);
    }


    @Override
    public String toString() {
        return "PreProcessInfo{" +
                "filterEx='" + filterEx + '\'' +
                ", fileFrom='" + fileFrom + '\'' +
                ", fileTo='" + fileTo + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A new field must be written here and read in the Parcel constructor at the same position.
     * Otherwise every later field reads the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filterEx);
        dest.writeString(this.fileFrom);
        dest.writeString(this.fileTo);
    }

    protected PreProcessInfo(Parcel in) {
        this.filterEx = in.readString();
        this.fileFrom = in.readString();
        this.fileTo = in.readString();
    }

    public static final Parcelable.Creator<PreProcessInfo> CREATOR = new Parcelable.Creator<PreProcessInfo>() {
        @Override
        public PreProcessInfo createFromParcel(Parcel source) {
            return new PreProcessInfo(source);
        }

        @Override
        public PreProcessInfo[] newArray(int size) {
            return new PreProcessInfo[size];
        }
    };
}
