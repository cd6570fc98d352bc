/*
 * Plain holder for one media entry: a kind code, an index, a path, a name and an icon path. No
 * constructor sets anything, so each field is 0 or null until its setter runs. No setter checks
 * its value.
 */
package com.dalrivio.publik.model;

public class MediaItemInfo {
    private int kind;

    private int index;
    private String path;
    private String name;
    private String iconPath;



    public int getKind() {
        return kind;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }



}
