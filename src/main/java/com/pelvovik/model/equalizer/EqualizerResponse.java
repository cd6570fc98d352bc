package com.pelvovik.model.equalizer;

import android.text.TextUtils;

import java.io.File;

/**
 * An equalizer preset of the server list, or the "customize" entry that leads it.
 */
public class EqualizerResponse {
    private final String name;
    private String id;
    private String url;
    private String cover;
    private String localPath;
    private final boolean customize;

    /**
     * The entry that lets the user set the bands.
     */
    public EqualizerResponse(String name) {
        this.name = name;
        this.customize = true;
    }

    public EqualizerResponse(String id, String name, String url, String cover, String localPath) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.cover = cover;
        this.localPath = localPath;
        this.customize = false;
    }

    public boolean isCustomize() {
        return customize;
    }

    /**
     * @return whether the preset's files are here
     */
    public boolean isDownload() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getLocalPath() {
        return localPath;
    }
}
