/*
 * Holds audio settings in a six-slot int array: sample rate, channels, buffer size, flags, bitrate
 * and bit depth at indices 0 to 5. Every slot is zero until reset() fills in the defaults, and
 * toString shows only three of the values.
 */
package com.welnelin.utils;

import java.io.Serializable;

public class AudioConfig implements Serializable {

    private int[] params = new int[6];

    public String toString() {
        return String.format("bitrate:%d,sample rate:%d,channels:%d", getBitrate(), getSampleRate(), getChannels());
    }

    public void reset() {
        setSampleRate(8000);
        setBitrate(16384);
        setBufferSize(100);
        setChannels(2);
        setBitDepth(16);
        setFlags(0);
    }

    /**
     * Returns the backing array itself, so writes through it change this config directly.
     */
    public int[] getValues() {
        return params;
    }

    public int getSampleRate() {
        return params[0];
    }

    public void setSampleRate(int sampleRate) {
        this.params[0] = sampleRate;
    }

    public int getBitrate() {
        return params[4];
    }

    public void setBitrate(int bitrate) {
        this.params[4] = bitrate;
    }

    public void setFlags(int flags) {
        this.params[3] = flags;
    }

    public int getChannels() {
        return params[1];
    }

    public void setChannels(int channels) {
        this.params[1] = channels;
    }

    public void setBufferSize(int bufferSize) {
        this.params[2] = bufferSize;
    }

    public int getBitDepth() {
        return params[5];
    }

    public void setBitDepth(int bitDepth) {
        this.params[5] = bitDepth;
    }



}
