/*
 * Describes one music track (id, title, path and duration) and offers a static test for whether a
 * path ends in a known audio extension. selected and playing have no setters here and appear only
 * in toString.
 */
package com.dalrivio.publik.model;

import android.text.TextUtils;

public class MusicItem {
    private int id;
    private String title;
    private String path;
    private boolean selected;
    private boolean playing;
    private long duration;

    public long getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {

        // Returns "" instead of null, so callers can use the title without a null check.
        return !TextUtils.isEmpty(title)?title:"";
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "MusicItem{" +
                "mId=" + id +
                ", mTitle='" + title + '\'' +
                ", mPath='" + path + '\'' +
                ", mSelected=" + selected +
                ", mPlaying=" + playing +
                ", mDuration=" + duration +
                '}';
    }

    /**
     * A case-insensitive suffix match against AUDIO_EXTENSIONS. A null or empty path gives false.
     * Example: "/music/Song.MP3" lowercases to "/music/song.mp3", which ends with "mp3", so the
     * result is true. The extensions are matched without a leading dot.
     */
    public static boolean isAudioFile(String path) {
        boolean result = false;

        if (!TextUtils.isEmpty(path)) {
            String[] exts = AUDIO_EXTENSIONS;
            int sizeOfArray = exts.length;
            String fileName = path.toLowerCase();

            for (int i = 0; i < sizeOfArray; i++) {
                if (fileName.endsWith(exts[i].toLowerCase())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Declared after isAudioFile, but as a static final field it is set when the class loads,
     * before any call can reach it.
     */
    private static final String[] AUDIO_EXTENSIONS = new String[] {
            "mp3", "aac", "m4a", "ogg", "wav","mp2","amr","ac3","wma"
    };


}
