package com.dalrivio.publik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A piece of music of an online list: its address, its name, its length (milliseconds) and the
 * file it is saved to once downloaded.
 */
public class WebMusicInfo {
    private String musicUrl;
    private String musicName;
    private String artName;
    private String localPath;
    private long duration;
    private boolean exists;

    public String getMusicUrl() {
        return musicUrl;
    }

    /** The address the music is downloaded from (an online list's "file"). */
    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /** The artist, as the device's music library names it. */
    public void setArtName(String artName) {
        this.artName = artName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Looks again whether the downloaded file is there.
     *
     * @return what exists() now answers
     */
    public boolean checkExists() {
        exists = !TextUtils.isEmpty(localPath) && new File(localPath).exists();
        return exists;
    }

    /**
     * @return whether the file was there at the last checkExists()
     */
    public boolean exists() {
        return exists;
    }
}
