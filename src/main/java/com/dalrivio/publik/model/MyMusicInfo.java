package com.dalrivio.publik.model;

/**
 * A song of the online music lists as a list row holds it.
 */
public class MyMusicInfo {
    private final WebMusicInfo info;

    public MyMusicInfo(WebMusicInfo info) {
        this.info = info;
    }

    public WebMusicInfo getInfo() {
        return info;
    }
}
