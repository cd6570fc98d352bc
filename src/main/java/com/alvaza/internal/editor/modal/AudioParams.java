/*
 * Keeps audio settings in a seven-slot int array, with each setter and getter tied to one fixed
 * slot. The constructor fills the array through setDefaults, and getValues hands out the same
 * array.
 */
package com.alvaza.internal.editor.modal;

import java.util.Locale;

public class AudioParams {
    private int[] values;

    public AudioParams() {
        values = new int[7];// 0~6
        setDefaults();
    }

    public int getSampleRate() {
        return values[0];
    }

    public void setSampleSize(int sampleSize) {
        values[2] = sampleSize;
    }

    /**
     * Fills 44100 Hz, 131072 (1024 × 128) in slot 4, sample size 100, 2 channels, 16 in slot 5,
     * format 0 and channel mask 192 (128 | 64).
     */
    public void setDefaults() {
        setSampleRate(44100);
        setBitrate(1024 * 128);
        setSampleSize(100);
        setChannels(2);
        setBlockAlign(2 * 8);
        setFormat(0);
        setChannelMask(128 | 64);
    }

    public void setSampleRate(int sampleRate) {
        values[0] = sampleRate;
    }

    public int getBlockAlign() {
        return values[4];
    }

    public void setBlockAlign(int blockAlign) {
        values[5] = blockAlign;
    }

    public void setChannels(int channels) {
        // Zero or negative counts are ignored, so the previous value stays.
        if (channels > 0) {
            values[1] = channels;
        }
    }

    /**
     * Returns the live array, so a caller's writes change these params.
     */
    public int[] getValues() {
        return values;
    }

    public int getChannels() {
        return values[1];
    }

    public void setChannelMask(int channelMask) {
        values[6] = channelMask;
    }

    /**
     * Reads slots 1, 0 and 4; right after reset all three are 0, so this returns false.
     */
    public boolean isValid() {
        return getChannels() > 0 && getSampleRate() > 0 && getBlockAlign() > 0;
    }

    public void setFormat(int format) {
        values[3] = format;
    }

    /**
     * Clears only slots 0, 1 and 4; sample size, format, slot 5 and channel mask keep their
     * values.
     */
    public void reset() {
        values[1] = 0;
        values[0] = 0;
        values[4] = 0;
    }

    /**
     * 设置音频比特率
     *
     * @param bitrate 比特率
     */
    public void setBitrate(int bitrate) {
        values[4] = bitrate;
    }

    @Override
    public String toString() {
        // The value labelled bitrate comes from getBlockAlign, which reads slot 4, where
        // setBitrate writes.
        return String.format(Locale.getDefault(),"bitrate:%d,sample rate:%d,channels:%d",getBlockAlign(),getSampleRate(),getChannels());
    }
}
