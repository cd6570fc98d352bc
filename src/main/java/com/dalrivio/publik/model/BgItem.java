package com.dalrivio.publik.model;

/**
 * A background picture of the online background list: its cover, its file's address, its name,
 * and the file on the device once it is there.
 */
public class BgItem {
    private final String cover;
    private final String url;
    private final String name;
    private String localPath;

    public BgItem(String cover, String url, String name) {
        this.cover = cover;
        this.url = url;
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
