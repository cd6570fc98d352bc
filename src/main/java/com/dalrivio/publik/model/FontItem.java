package com.dalrivio.publik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A font of the font list: the server's entry (name, file url, cover, update time) and the local
 * file once downloaded. code names the font file; "-1" marks the "none" entry.
 */
public class FontItem {
    public int id;
    public int index;
    public String code;
    public String name;
    public String url;
    public String cover;
    public String localPath;
    public long updateTime;
    public boolean online;

    /**
     * @return whether the font's file is on the device
     */
    public boolean isDownloaded() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }
}
