package com.pelvovik.model;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.models.TransitionType;

import java.io.File;

/**
 * A transition of the server list or a built-in one: its files, and what the engine knows of it
 * once registered.
 */
public class TransitionInfo {
    private static final int FILE_NONE = 0;
    private static final int FILE_JSON = 1;
    private static final int FILE_GLSL = 2;
    private static final int FILE_JPG = 3;

    private String url;
    private String cover;
    private String name;
    private String localPath;
    private long updatetime;
    private int id;
    private String category;
    private String resourceId;
    private int coreFilterId;
    private int coreId;
    private int fileType = FILE_NONE;
    private TransitionType type;
    private TransitionType transitionType;

    /**
     * @param url        url of its zip (or an "asset://" path)
     * @param cover      its cover
     * @param name       its name
     * @param localPath  where its files are here
     * @param updatetime when the server last changed it
     */
    public TransitionInfo(String url, String cover, String name, String localPath, long updatetime) {
        this.url = url;
        this.cover = cover;
        this.name = name;
        this.localPath = localPath;
        this.updatetime = updatetime;
        this.id = url == null ? 0 : url.hashCode();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return url;
    }

    public String getCover() {
        return cover;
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

    /**
     * @return the file the engine reads: the unpacked folder, or the url of a built-in one
     */
    public String getSourcePath() {
        return TextUtils.isEmpty(localPath) ? url : localPath;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setNetworkId(String category, String resourceId) {
        this.category = category;
        this.resourceId = resourceId;
    }

    public int getCoreFilterId() {
        return coreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    public int getCoreId() {
        return coreId;
    }

    public void setCoreId(int coreId) {
        this.coreId = coreId;
    }

    /**
     * @return what its files are: 1 json, 2 shader, 3 picture, 0 not known yet
     */
    public int getFileType() {
        return fileType;
    }

    public boolean isJson() {
        return fileType == FILE_JSON;
    }

    public void setJson() {
        fileType = FILE_JSON;
    }

    public boolean isGlsl() {
        return fileType == FILE_GLSL;
    }

    public void setGlsl() {
        fileType = FILE_GLSL;
    }

    public boolean isJpg() {
        return fileType == FILE_JPG;
    }

    public void setJpg() {
        fileType = FILE_JPG;
    }

    /**
     * @return the built-in transition it is, or null for one made from files
     */
    public TransitionType getType() {
        return type;
    }

    public void setType(TransitionType type) {
        this.type = type;
    }

    public TransitionType getTransitionType() {
        return transitionType != null ? transitionType : type;
    }

    public void setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    /**
     * @return whether it needs no files
     */
    public boolean isBuiltIn() {
        return type != null || (url != null && url.startsWith("asset://"));
    }

    /**
     * @return whether its files are here
     */
    public boolean isExistFile(Context context) {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }
}
