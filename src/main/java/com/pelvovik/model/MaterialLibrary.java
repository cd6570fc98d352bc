package com.pelvovik.model;

/**
 * A video or picture of the cloud material library, or the title of a group of them.
 */
public class MaterialLibrary {
    private final String title;
    private final String url;
    private final String coverUrl;
    private final int duration;
    private final boolean isTitle;

    /**
     * A material.
     *
     * @param duration its length in milliseconds (0 for a picture)
     */
    public MaterialLibrary(String title, String url, String coverUrl, int duration) {
        this.title = title;
        this.url = url;
        this.coverUrl = coverUrl;
        this.duration = duration;
        this.isTitle = false;
    }

    /**
     * The title of a group.
     */
    public MaterialLibrary(String title) {
        this.title = title;
        this.url = null;
        this.coverUrl = null;
        this.duration = 0;
        this.isTitle = true;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isTitle() {
        return isTitle;
    }
}
