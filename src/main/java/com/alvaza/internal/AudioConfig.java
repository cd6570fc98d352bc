package com.alvaza.internal;

/**
 * The audio recorder's settings: sample rate, sample format (bits per sample), channels, capture
 * buffer size and mode.
 */
public class AudioConfig {

    private int sampleRate;
    private int audioFormat;
    private int channels;
    private int bufferSize;
    private int mode;

    /**
     * Defaults: 44100 Hz, 16 bits, mono, 4096 buffer, mode 0.
     */
    public void reset() {
        sampleRate = 44100;
        audioFormat = 16;
        channels = 1;
        bufferSize = 4096;
        mode = 0;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Bits per sample, 8 or 16.
     */
    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public int getBitsPerSample() {
        return audioFormat;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getChannelCount() {
        return channels;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
