/*
 * Holds recording audio settings in a seven-slot int array that can be built from a raw array and
 * read back through getValues. Each setter writes one fixed slot. setDefaults fills in a mono,
 * 16-bit, 44100 Hz, 65536 bps preset with format 0. equals compares six of the slots.
 */
package com.alvaza.recorder.modal;

import java.io.Serializable;

/**
 * @hide
 */
public class AudioParams implements Serializable {
    /**
     * Slots used: 0 encoder sample rate, 1 sample rate, 2 channels, 3 volume, 4 format, 5 bitrate,
     * 6 bit depth. Slot 0 has no getter.
     */
    private int[] values = new int[7];
    public AudioParams(){}

    public AudioParams(int[] values) {
        // Copies values.length entries from the front. A shorter array leaves the remaining slots
        // at 0, and one longer than 7 throws ArrayIndexOutOfBoundsException.
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof AudioParams){
            AudioParams audioParams=(AudioParams)obj;
            // Slot 0, the encoder sample rate, is left out, so two params that differ only there
            // are equal.
            return (getSampleRate() == audioParams.getSampleRate()//
                    && getChannels() == audioParams.getChannels()//
                    && getBitDepth() == audioParams.getBitDepth()
                    && getBitrate() == audioParams.getBitrate()
                    && getFormat() == audioParams.getFormat()//
                    && getVolume() == audioParams.getVolume());
        }
        return false;
    }

    @Override
    public String toString() {
        // Only three of the fields are printed, so two unequal params can print the same.
        return String.format("bitrate:%d,sample rate:%d,channels:%d",getBitrate(),getSampleRate(),getChannels());
    }

    public  void setDefaults() {
        setSampleRate(44100);
        setBitrate(65536);
        setVolume(100);
        setChannels(1);
        setBitDepth(16);
        setFormat(0);
    }


    public int[] getValues() {
        // Returns the backing array itself, so writing into it changes these settings.
        return values;
    }

    public int getSampleRate() {
        return values[1];
    }

    public void setSampleRate(int sampleRate) {
        values[1] = sampleRate;
    }

    public int getBitrate() {
        return values[5];
    }

    public void setBitrate(int bitrate) {
        // Bitrate is floored at 8192; for example, 4000 is stored as 8192.
        values[5] = Math.max(8192,bitrate);
    }

    public int getFormat() {
        return values[4];
    }

    public void setFormat(int format) {
        values[4] = format;
    }

    public int getChannels() {
        return values[2];
    }

    public void setChannels(int channels) {
        values[2] = channels;
    }

    public int getVolume() {
        return values[3];
    }

    public void setVolume(int volume) {
        values[3]  = volume;
    }

    /**
     * An AudioFormat.CHANNEL_IN_* mask; its bit count is the channel count (16, mono, gives 1).
     */
    public void setChannelConfig(int channelConfig) {
        setChannels(Integer.bitCount(channelConfig));
    }

    /**
     * The encoder's rate, kept in slot 0 beside the capture rate of slot 1.
     */
    public void setEncodeSampleRate(int sampleRate) {
        values[0] = sampleRate;
    }

    public void setEncodeChannels(int channels) {
        // There is no separate encoder channel slot, so this writes slot 2, the same as
        // setChannels.
        setChannels(channels);
    }

    public int getBitDepth() {
        return values[6];
    }

    public void setBitDepth(int bitDepth) {
        values[6]   = bitDepth;
    }
}
