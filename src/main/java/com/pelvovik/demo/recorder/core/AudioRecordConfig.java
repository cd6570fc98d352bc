package com.pelvovik.demo.recorder.core;

import com.alvaza.models.MusicFilterType;

import java.io.Serializable;

/**
 * How the voice recorder records: sample rate, bits per sample, channels and bit rate of the
 * file, where it goes, which source is heard (microphone, the device's own sound, or both), the
 * noise suppression level, the voice filter and the microphone/app volumes (0..100).
 */
public class AudioRecordConfig implements Serializable {

    private int inSamplerate = 44100;
    private int bitPerSample = 16;
    private int numChannels = 2;
    private int bitrate = 64 * 1024;
    private String path;
    private int audioSource;
    private int nsLevel = -1;
    private MusicFilterType filterType;
    private int micFactor = 50;
    private int appFactor = 50;

    public int getInSamplerate() {
        return inSamplerate;
    }

    public void setInSamplerate(int inSamplerate) {
        this.inSamplerate = inSamplerate;
    }

    public int getBitPerSample() {
        return bitPerSample;
    }

    public void setBitPerSample(int bitPerSample) {
        this.bitPerSample = bitPerSample;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public void setNumChannels(int numChannels) {
        this.numChannels = numChannels;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /** The file the recording goes to. */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** 0/1 microphone, 2 the device's own sound, 3 both (2 and up need screen capture). */
    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    /** Noise suppression level, -1 for none. */
    public int getNsLevel() {
        return nsLevel;
    }

    public void setNsLevel(int nsLevel) {
        this.nsLevel = nsLevel;
    }

    /** The voice filter, or null for none. */
    public MusicFilterType getMusicFilterType() {
        return filterType;
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    public int getMICFactor() {
        return micFactor;
    }

    public void setMicFactor(int micFactor) {
        this.micFactor = micFactor;
    }

    public int getAppFactor() {
        return appFactor;
    }

    public void setAppFactor(int appFactor) {
        this.appFactor = appFactor;
    }
}
