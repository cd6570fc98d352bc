package com.dalrivio.publik.model;

/**
 * A picture of a picture list (the backgrounds): what its cell shows and the file it applies.
 */
public class StyleItem {
    private final String cover;
    private final String path;

    public StyleItem(String cover, String path) {
        this.cover = cover;
        this.path = path;
    }

    public String getCover() {
        return cover;
    }

    public String getPath() {
        return path;
    }
}
