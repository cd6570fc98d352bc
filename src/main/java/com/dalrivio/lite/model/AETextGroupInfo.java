/*
 * Holds a named group with its path and the text media list that belongs to it; the list is not
 * set by the constructor and stays null until setTextMediaList is called.
 */
package com.dalrivio.lite.model;

import java.util.List;

/**
 * AETemplate 拆分图层信息
 */
public class AETextGroupInfo {
    /**
     * 素材聚合的名称
     */
    private String name;
    private String infoTag = "ZiShuoInfo";
    /**
     * 素材聚合的路径
     */
    private String path;

    /**
     * Stored and returned as the same reference, with no copy.
     */
    private List<AETextMediaInfo> textMediaList;

    public AETextGroupInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public List<AETextMediaInfo> getTextMediaList() {
        return textMediaList;
    }

    public void setTextMediaList(List<AETextMediaInfo> textMediaList) {
        this.textMediaList = textMediaList;
    }

    public String getPath() {
        return path;
    }

}
