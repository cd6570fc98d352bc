/*
 * Holds one particle effect as read from a category answer: its category id, its resource file
 * reference, a name, a cover, a local path and an asset path, plus ParticleItem entries and a
 * detector kind. ParticleModel fills the sort, networkData, name, cover and local path while it
 * parses; the other members are plain setters and getters.
 */
package com.dalrivio.camera.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效数据对象
 **/
@Keep
public class ParticleInfo {

    /**
     * These are the values setDetector is given. nDetector starts at 0, which matches neither.
     */
    public static final int FACE_DETECCT = 1;
    public static final int HAND_DETECCT = 2;

    String sort;      //网络数据时 分类

    String networkData; //网络数据 资源
    /**
     * The list starts empty, but setParticleItems stores whatever list it is given, so it may also
     * become null.
     */
    private List<ParticleItem> mParticleItems = new ArrayList<>();

    String localPath;
    String name;
    String cover;
    String assetPath;

    private int nDetector = 0;

    public ParticleInfo(String sort, String networkData) {
        this.sort = sort;
        this.networkData = networkData;
    }

    public void setParticleItems(List<ParticleItem> particleItems) {
        mParticleItems = particleItems;
    }

    public void setDetector(int detector) {
        nDetector = detector;
    }

    public int getDetector() {
        return nDetector;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getSort() {
        return sort;
    }

    public String getNetworkData() {
        return networkData;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getLocalPath() {
        return localPath;
    }

    @Override
    public String toString() {
        return "ParticleInfo{" +
                "sort='" + sort + '\'' +
                ", networkData='" + networkData + '\'' +
                ", mParticleItems=" + mParticleItems +
                ", localPath='" + localPath + '\'' +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", assetPath='" + assetPath + '\'' +
                '}';
    }

    public List<ParticleItem> getParticleItems() {
        return mParticleItems;
    }

}
