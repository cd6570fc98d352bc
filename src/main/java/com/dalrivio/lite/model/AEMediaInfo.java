/*
 * Describes one media slot: its type, scale, time offset, backing MediaObject, optional text
 * layer, and file, thumbnail and label details. It travels as a Parcelable, and the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.dalrivio.lite.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MediaObject;
import com.dalrivio.publik.model.particle.AETextLayerInfo;

public class AEMediaInfo implements Parcelable {
    private float timeOffset;

    public enum MediaType {
        IMAGE, VIDEO, TEXT
    }

    /**
     * Image type and unit scale are defaults, but both constructors overwrite them.
     */
    private MediaType mediaType = MediaType.IMAGE;
    private AETextLayerInfo textLayer;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private MediaObject mediaObject;

    public AETextLayerInfo getTextLayer() {
        return textLayer;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTimeOffset() {
        return timeOffset;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getLabel() {
        return label;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaObject(final MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * Thumbnail path and frame index are set together; neither has a setter of its own.
     */
    public void setThumb(final String thumbPath, final int frameIndex) {
        this.thumbPath = thumbPath;
        this.frameIndex = frameIndex;
    }

    //预览图地址
    private String thumbPath;
    //帧序号
    private int frameIndex;
    //文件地址
    private String filePath;
    //文件标签
    private String label;

    public AEMediaInfo(final MediaType mediaType, final float scaleX,
                       final float scaleY, final MediaObject mediaObject,
                       final float timeOffset) {
        this.mediaType = mediaType;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.mediaObject = mediaObject;
        this.timeOffset = timeOffset;
    }

    /**
     * Same as the five-argument constructor plus a text layer; with the other constructor
     * textLayer stays null, which writeParcelable records as null.
     */
    public AEMediaInfo(AETextLayerInfo textLayer,
                       final MediaType mediaType, final float scaleX,
                       final float scaleY, final MediaObject mediaObject,
                       final float timeOffset) {
        this(mediaType, scaleX, scaleY, mediaObject, timeOffset);
        this.textLayer = textLayer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.timeOffset);
        // The enum is written as its ordinal, so reordering or inserting MediaType constants
        // changes what stored parcels read back as.
        dest.writeInt(this.mediaType.ordinal());
        dest.writeParcelable(this.textLayer, flags);
        dest.writeFloat(this.scaleX);
        dest.writeFloat(this.scaleY);
        dest.writeParcelable(this.mediaObject, flags);
        dest.writeString(this.filePath);
        dest.writeString(this.thumbPath);
        dest.writeInt(this.frameIndex);
        dest.writeString(this.label);
    }

    /**
     * Reads in the same order writeToParcel writes; a field added to one side must go in at the
     * same position on the other.
     */
    protected AEMediaInfo(Parcel in) {
        this.timeOffset = in.readFloat();
        // An ordinal outside MediaType's range throws ArrayIndexOutOfBoundsException.
        this.mediaType = MediaType.values()[in.readInt()];
        this.textLayer = in.readParcelable(AETextLayerInfo.class.getClassLoader());
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        this.filePath = in.readString();
        this.thumbPath = in.readString();
        this.frameIndex = in.readInt();
        this.label = in.readString();
    }

    public static final Creator<AEMediaInfo> CREATOR = new Creator<AEMediaInfo>() {
        @Override
        public AEMediaInfo createFromParcel(Parcel source) {
            return new AEMediaInfo(source);
        }

        @Override
        public AEMediaInfo[] newArray(int size) {
            return new AEMediaInfo[size];
        }
    };
}
