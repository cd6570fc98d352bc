package com.pelvovik.model;

/**
 * A choice shown with a picture and a name (a blend mode, a layer to bind a scene to ...), and
 * whether it is the one chosen.
 */
public class CoverInfo {
    private int id;
    private final String path;
    private final String name;
    private boolean choose;

    /**
     * @param path the picture's file or asset address
     */
    public CoverInfo(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
