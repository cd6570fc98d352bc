package com.pelvovik.model;

import androidx.annotation.DrawableRes;

/**
 * A picture offered in a list (canvas backgrounds, book styles): where it comes from (a URL, a
 * local path or a "res://" address), its cover as a path or a drawable, and where it lies once
 * downloaded.
 */
public class ImageBean {

    private final String fileUrl;
    private String coverPath;
    @DrawableRes
    private int coverId;
    private String localPath;

    /** A picture whose cover is shown from {@code coverPath} (a URL or a path). */
    public ImageBean(String fileUrl, String coverPath) {
        this.fileUrl = fileUrl;
        this.coverPath = coverPath;
    }

    /** A picture from the app's drawables, shown by {@code coverId}. */
    public ImageBean(String fileUrl, @DrawableRes int coverId) {
        this.fileUrl = fileUrl;
        this.coverId = coverId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /** The cover drawable, 0 when the cover is {@link #getCoverPath()}. */
    public int getCoverId() {
        return coverId;
    }

    /** Where the picture lies on the device, null until downloaded. */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
