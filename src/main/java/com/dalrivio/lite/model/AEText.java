package com.dalrivio.lite.model;

/**
 * The text typed for an AE template's text layer, with the thumbnail the layer's media shows and
 * the frame index of that thumbnail.
 */
public class AEText {
    private final String content;
    private final String thumbPath;
    private final int thumbIndex;

    public AEText(String content, String thumbPath, int thumbIndex) {
        this.content = content;
        this.thumbPath = thumbPath;
        this.thumbIndex = thumbIndex;
    }

    public String getContent() {
        return content;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getThumbIndex() {
        return thumbIndex;
    }
}
