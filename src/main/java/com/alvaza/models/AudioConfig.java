package com.alvaza.models;

import com.alvaza.internal.editor.modal.AudioParams;

/**
 * Audio side of an export configuration: channels, sample rate and bit rate, kept in the
 * AudioParams the editor encodes with.
 */
public class AudioConfig {
    private AudioParams audioParams = new AudioParams();

    /**
     * @param channels   1 mono, 2 stereo
     * @param sampleRate e.g. 44100
     * @param bitrate    bits per second, e.g. 128000
     */
    public AudioConfig setAudioEncodingParameters(int channels, int sampleRate, int bitrate) {
        audioParams.setChannels(channels);
        audioParams.setSampleRate(sampleRate);
        audioParams.setBitrate(bitrate);
        return this;
    }

    public AudioParams getAudioConfiguration() {
        return audioParams;
    }

    public int getAudioNumChannels() {
        return audioParams.getChannels();
    }

    public int getAudioSampleRate() {
        return audioParams.getSampleRate();
    }

    @Override
    public String toString() {
        return "AudioConfig " + audioParams;
    }
}
