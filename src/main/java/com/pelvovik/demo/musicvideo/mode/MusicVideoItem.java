/*
 * Holds one theme's cover image, background image and color video paths, set once in the
 * constructor; getters expose the cover and the background.
 */
package com.pelvovik.demo.musicvideo.mode;

public class MusicVideoItem {
    private String coverUrl;
    private String bgUrl;
    private String videoUrl;

    public MusicVideoItem(String videoCoverPath, String musicBgPath, String colorVideoPath) {
        this.coverUrl = videoCoverPath;
        this.bgUrl = musicBgPath;
        this.videoUrl = colorVideoPath;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
