/*
 * Describes a splice layout: a normal and a pressed background together with the GridInfo list
 * that makes up the layout, all fixed at construction with getters only.
 */
package com.dalrivio.lite.model;

import com.dalrivio.publik.model.GridInfo;

import java.util.List;

/**
 * 视频拼接模式图的信息
 */
public class SpliceStyle {
    /**
     * 视频拼接模式背景图
     */
    private String bgNormal;

    private String bgPressed;

    /**
     * 视频拼接模式的组合方式
     */
    private List<GridInfo> gridInfoList;

    /**
     * bg_n becomes bgNormal and bg_p becomes bgPressed; the list is kept as passed, so changes by
     * the caller show through getGridInfoList.
     */
    public SpliceStyle(String bg_n, String bg_p, List<GridInfo> gridInfoList) {
        this.bgNormal = bg_n;
        this.bgPressed = bg_p;
        this.gridInfoList = gridInfoList;
    }

    public String getBgNormal() {
        return bgNormal;
    }

    public String getBgPressed() {
        return bgPressed;
    }

    public List<GridInfo> getGridInfoList() {
        return gridInfoList;
    }

    /**
     * Prints the labels bg_n and bg_p and names the class SpliceModeInfo.
     */
    @Override
    public String toString() {
        return "SpliceModeInfo{" +
                "bg_n='" + bgNormal + '\'' +
                ", bg_p='" + bgPressed + '\'' +
                ", mGridInfoList=" + gridInfoList +
                '}';
    }
}
