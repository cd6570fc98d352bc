package com.dalrivio.camera.model;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * A resource listed by the cloud (effect, filter, clip): its name, file URL, cover, id and
 * update time, and where it was unpacked once downloaded.
 */
public class CloudEffectInfo {

    private String name;
    private String file;
    private String cover;
    private String description;
    private long id;
    private long updatetime;
    private String localPath;
    private String networkSortId;
    private String networkId;

    public CloudEffectInfo(String name, String file, String cover, String description, long updatetime) {
        this.name = name;
        this.file = file;
        this.cover = cover;
        this.description = description;
        this.updatetime = updatetime;
    }

    public CloudEffectInfo(String name, String file, String cover, long id) {
        this.name = name;
        this.file = file;
        this.cover = cover;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The resource's URL (or its local source path for items made on the device).
     */
    public String getFile() {
        return file;
    }

    public String getUrl() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIconPath() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * The sort (category) id and the item id the server gave.
     */
    public void setNetworkId(String sortId, String id) {
        this.networkSortId = sortId;
        this.networkId = id;
    }

    public String getNetworkSortId() {
        return networkSortId;
    }

    public String getNetworkId() {
        return networkId;
    }

    /**
     * True when the resource has been unpacked to a local path that still exists.
     */
    public boolean isExistFile(Context context) {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    @Override
    public String toString() {
        return "CloudEffectInfo{" +
                "name='" + name + '\'' +
                ", file='" + file + '\'' +
                ", cover='" + cover + '\'' +
                ", id=" + id +
                ", updatetime=" + updatetime +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}
