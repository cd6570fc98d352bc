/*
 * An immutable holder for five values set once in the constructor. toString lists them, labelling
 * type as "_type".
 */
package com.tradplus.ads;

public class LikeInfo {
    private String cover; // 封面
    private String url;
    private String name;
    private int type;
    private String updateTime;

    /**
     * Argument order differs from field order: updateTime comes before type.
     */
    public LikeInfo(String cover, String url, String name, String updateTime, int type) {
        this.cover = cover;
        this.url = url;
        this.name = name;
        this.updateTime = updateTime;
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "LikeInfo{" +
                "cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                ", name='" + name + '\'' +
                ", _type=" + type +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
