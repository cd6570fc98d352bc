/*
 * Stand-in for the image asset of the AE animation renderer the engine bundles (not served by any
 * registry): a picture an animation layer shows, with its id, the folder and file name it is
 * read from and the size it is drawn at.
 */
package com.render.model;

public class ImageAsset {
    private final String id;
    private final String dirName;
    private final String fileName;
    private final int width;
    private final int height;

    public ImageAsset(String id, String dirName, String fileName, int width, int height) {
        this.id = id;
        this.dirName = dirName;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public String getDirName() {
        return dirName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
