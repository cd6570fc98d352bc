package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;

import java.io.File;

/**
 * A piece of music to record with: a cloud entry (url and name, downloaded to localPath) or a
 * local file. Durations are in milliseconds.
 */
public class MusicItem {

    private String url;
    private String name;
    private String localPath;
    private long duration;
    private Music music;

    /**
     * A local audio file.
     */
    public MusicItem(String path) {
        this.url = path;
        this.localPath = path;
        if (!TextUtils.isEmpty(path)) {
            this.name = new File(path).getName();
        }
    }

    /**
     * A cloud entry; localPath is set once the download target is known.
     */
    public MusicItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    /**
     * Wraps music already built, e.g. an AE template's soundtrack.
     */
    public MusicItem(Music music) {
        this.music = music;
        if (music != null) {
            this.localPath = music.getMusicPath();
            this.url = localPath;
            this.duration = (long) (music.getDuration() * 1000);
        }
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public void setPath(String path) {
        setLocalPath(path);
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        if (!TextUtils.equals(this.localPath, localPath)) {
            this.music = null;
        }
        this.localPath = localPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * True once the file is on the device.
     */
    public boolean isDownloaded() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    /**
     * Only music on the device can be picked.
     */
    public boolean isSelectable() {
        return isDownloaded();
    }

    /**
     * The engine's music for the local file; null while it is not on the device.
     */
    public Music getMusic() {
        if (music == null && isDownloaded()) {
            music = VirtualVideo.createMusic(localPath);
        }
        return music;
    }

    @Override
    public String toString() {
        return "MusicItem{name='" + name + "', url='" + url + "', localPath='" + localPath
                + "', duration=" + duration + '}';
    }
}
