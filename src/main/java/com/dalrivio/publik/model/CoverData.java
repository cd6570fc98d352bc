package com.dalrivio.publik.model;

/**
 * The cover being made on the cover screen: the picture it shows (a frame of the video or a
 * picked picture, rendered to a file), the picked picture's own path, and how long the cover
 * plays at the front of the video, in seconds (as long as the words written on it).
 */
public class CoverData {
    private String path;
    private String importPath;
    private float duration = 0.3f;

    public String getPath() {
        return path;
    }

    public void setCoverPath(String path) {
        this.path = path;
    }

    public String getImportPath() {
        return importPath;
    }

    public void setImportPath(String importPath) {
        this.importPath = importPath;
    }

    public float getDuration() {
        return duration;
    }
}
