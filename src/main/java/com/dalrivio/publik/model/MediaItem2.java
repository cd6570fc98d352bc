package com.dalrivio.publik.model;

/**
 * An entry of a media list (a template's or a filter's): its id, name, file path, picture and
 * length in ms.
 */
public class MediaItem2 {
    private String id;
    private String name;
    private String path;
    private String imagePath;
    private long duration;

    public MediaItem2() {
    }

    public MediaItem2(String id, String name, String path, String imagePath, long duration) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.imagePath = imagePath;
        this.duration = duration;
    }

    /**
     * An entry without a picture.
     */
    public MediaItem2(String id, String name, String path, long duration) {
        this(id, name, path, null, duration);
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }
}
