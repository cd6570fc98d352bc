/*
 * Holds a text slot's name, text, index, text layer and MediaObject, and moves them across a
 * Parcel. Only the Parcel constructor assigns the fields, so an instance from the no-argument
 * constructor has null text and layer and an index of 0.
 */
package com.dalrivio.lite.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MediaObject;
import com.dalrivio.publik.model.particle.AETextLayerInfo;

public class AETextMediaInfo implements Parcelable {
    private String name;
    private AETextLayerInfo textLayer;
    private String text;
    private int index;
    private MediaObject mediaObject;

    public AETextMediaInfo() {
    }

    public AETextLayerInfo getTextLayer() {
        return textLayer;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeParcelable(this.textLayer, flags);
        dest.writeString(this.text);
        dest.writeInt(this.index);
        dest.writeParcelable(this.mediaObject, flags);
    }

    /**
     * Field order must match writeToParcel exactly: name, layer, text, index, media.
     */
    protected AETextMediaInfo(Parcel in) {
        this.name = in.readString();
        this.textLayer = in.readParcelable(AETextLayerInfo.class.getClassLoader());
        this.text = in.readString();
        this.index = in.readInt();
        this.mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
    }

    public static final Parcelable.Creator<AETextMediaInfo> CREATOR = new Parcelable.Creator<AETextMediaInfo>() {
        @Override
        public AETextMediaInfo createFromParcel(Parcel source) {
            return new AETextMediaInfo(source);
        }

        @Override
        public AETextMediaInfo[] newArray(int size) {
            return new AETextMediaInfo[size];
        }
    };
}
