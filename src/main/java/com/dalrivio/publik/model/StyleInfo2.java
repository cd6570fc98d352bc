/*
 * Describes one style option by name, cover, glide path, local path, asset file and drawable id.
 * The three-argument constructor sets only cover, glidePath and name. The no-argument one leaves
 * every field null or 0. name, glidePath and assetFile have no setters, and assetFile is read only
 * by toString.
 */
package com.dalrivio.publik.model;

public class StyleInfo2 {

    private String localPath;
    private String name;
    private String cover;
    private String glidePath;
    private String assetFile;
    private int drawableId;

    public StyleInfo2() {
    }

    public StyleInfo2(String cover, String glidePath,  String name) {
        this.cover = cover;
        this.glidePath = glidePath;
        this.name = name;
    }

    public String getCover() {
        return cover;
    }


    public int getDrawableId() {
        return drawableId;
    }

    public String getGlidePath() {
        return glidePath;
    }

    public String getLocalPath() {
        return localPath;
    }


    public String getName() {
        return name;
    }



    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String toString() {
        // The hash shown is Object's identity hash, since this class does not override hashCode.
        return "IStyle{" +
                "hash:" + hashCode() +
                "drawableId=" + drawableId +
                ", assetFile='" + assetFile + '\'' +
                ", glidePath='" + glidePath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
