package com.pelvovik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A brush a handwriting animation draws with: its id, icon and zip.
 */
public class AnimPaint {
    private String id;
    private String icon;
    private String url;
    private String localPath;

    public AnimPaint(String id, String icon, String url) {
        this.id = id;
        this.icon = icon;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * @return whether its files are here
     */
    public boolean isDownload() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }
}
