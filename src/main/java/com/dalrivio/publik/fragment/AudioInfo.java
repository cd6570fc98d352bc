package com.dalrivio.publik.fragment;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.dalrivio.publik.model.ICommon;

/**
 * A voice laid over the video (a recording, or a subtitle read out): its file, where on the
 * timeline it starts and ends (milliseconds), its volume (0-100) and, for a read-out subtitle,
 * its text, font and speaker. Its music follows the times after syncMusicLine.
 */
public class AudioInfo implements ICommon, Comparable<AudioInfo> {
    private final int id;
    private final String path;
    private int startRecordTime;
    private int endRecordTime;
    private int factor = 100;
    private String text;
    private String fontName;
    private int speakerId;
    private Music music;

    public AudioInfo(int id, String path) {
        this.id = id;
        this.path = path;
        music = VirtualVideo.createMusic(path);
    }

    public AudioInfo(AudioInfo info) {
        id = info.id;
        path = info.path;
        startRecordTime = info.startRecordTime;
        endRecordTime = info.endRecordTime;
        factor = info.factor;
        text = info.text;
        fontName = info.fontName;
        speakerId = info.speakerId;
        music = info.music == null ? VirtualVideo.createMusic(path) : info.music.copy();
    }

    @Override
    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getStart() {
        return startRecordTime;
    }

    @Override
    public int getEnd() {
        return endRecordTime;
    }

    public int getStartRecordTime() {
        return startRecordTime;
    }

    public void setStartRecordTime(int startRecordTime) {
        this.startRecordTime = startRecordTime;
    }

    public int getEndRecordTime() {
        return endRecordTime;
    }

    public void setEndRecordTime(int endRecordTime) {
        this.endRecordTime = endRecordTime;
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
        if (music != null) {
            music.setMixFactor(factor);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public int getSepakerId() {
        return speakerId;
    }

    /**
     * The file's music as it is (its own length in getIntrinsicDuration).
     */
    public Music getmMusic() {
        return music;
    }

    /**
     * Places the music where the voice lies on the timeline, at its volume.
     */
    public void syncMusicLine() {
        if (music != null) {
            music.setTimelineRange(startRecordTime / 1000f, endRecordTime / 1000f);
            music.setMixFactor(factor);
        }
    }

    /**
     * The music placed on the timeline, ready to add to a video.
     */
    public Music getAudio() {
        syncMusicLine();
        return music;
    }

    /**
     * Moves the voice along the timeline by seconds (negative: earlier).
     */
    public void offset(float seconds) {
        int ms = Math.round(seconds * 1000);
        startRecordTime += ms;
        endRecordTime += ms;
        syncMusicLine();
    }

    /**
     * Lets go of the music; the voice is not played after this.
     */
    public void recycle() {
        music = null;
    }

    @Override
    public int compareTo(AudioInfo other) {
        return Integer.compare(startRecordTime, other.startRecordTime);
    }
}
