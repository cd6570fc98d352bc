/*
 * Describes a video entry either by index alone, leaving the strings null, or by name, path, cover
 * and description, leaving index at -1. The second form derives fileName through
 * StoragePaths.getDownloadFile from the name's hash code plus ".mp4", so equal names give the same
 * file name.
 */
package com.pelvovik.demo.live;

import com.pelvovik.utils.StoragePaths;

public class VideoItem {
    private String path;
    private String name;
    private String description;
    private String cover;
    private String fileName;
    private int index = -1;
    public VideoItem(int index){
        this.index = index;
    }
    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    public VideoItem(String name, String path, String cover, String description){
        this.name = name;
        this.path = path;
        this.cover = cover;
        this.description = description;
        this.fileName = StoragePaths.getDownloadFile(name.hashCode() + ".mp4");
    }

}
