/*
 * Holds one material list item: its id and name, the server file, a cover given as a URL or as a
 * drawable, the local file, an update stamp and a duration in milliseconds. It parcels every field
 * in a fixed order and rebuilds from the same order, so the reader and the writer must change
 * together. Each field is read and set directly, with no checks.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of a material list: where its file is on the server and here, its cover and name.
 */
public class ICategoryApi implements Parcelable {
    private String id;
    private String name;
    private String file;
    private String cover;
    /**
     * Stays 0 unless the drawable constructor or `setCoverId` sets it.
     */
    private int coverId;
    private String localPath;
    /**
     * Kept as the text given; it is never parsed here.
     */
    private String updatetime;
    private int duration;

    public ICategoryApi() {
    }

    /**
     * Leaves id, local path and cover drawable unset (null and 0).
     */
    public ICategoryApi(String file, String cover, String name) {
        this.file = file;
        this.cover = cover;
        this.name = name;
    }

    /**
     * An item shown with a drawable instead of a cover url.
     */
    public ICategoryApi(String id, int coverId) {
        // Name, file and cover URL stay null here.
        this.id = id;
        this.coverId = coverId;
    }

    protected ICategoryApi(Parcel in) {
        // Reads in the same order `writeToParcel` writes; a change to one needs the same change in
        // the other.
        id = in.readString();
        name = in.readString();
        file = in.readString();
        cover = in.readString();
        coverId = in.readInt();
        localPath = in.readString();
        updatetime = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(file);
        dest.writeString(cover);
        dest.writeInt(coverId);
        dest.writeString(localPath);
        dest.writeString(updatetime);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ICategoryApi> CREATOR = new Creator<ICategoryApi>() {
        @Override
        public ICategoryApi createFromParcel(Parcel in) {
            return new ICategoryApi(in);
        }

        @Override
        public ICategoryApi[] newArray(int size) {
            return new ICategoryApi[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCoverId() {
        return coverId;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * @return the duration in milliseconds (music and video items)
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
