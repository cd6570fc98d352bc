package com.alvaza.internal;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.alvaza.models.MusicFilterType;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

/**
 * The audio recorder's writer (AudioRecord's audio data module): takes the PCM the capture thread
 * reads, applies the volume, mixes the second track in and writes the sound into the output (a
 * file path, or a content URI when a context is given) as 16-bit PCM in a WAV stream. Noise
 * suppression and the voice filter are the native engine's; this writer keeps their settings and
 * applies neither.
 */
public class Recorder {

    private static boolean initialized;

    /**
     * Sets the audio module up; AudioRecord.initilize calls it before any recording.
     */
    public static void initialize() {
        initialized = true;
    }

    private AudioConfig config;
    private int nsLevel = -1;
    private MusicFilterType filterType;
    private double volume = 1d;

    private FileChannel channel;
    private Closeable output;
    private long dataBytes;
    private boolean started;
    private boolean recording;
    private boolean paused;

    /**
     * Second-track samples (already scaled) waiting to be added to the next primary samples.
     */
    private short[] mixSamples = new short[0];
    private int mixCount;

    public void setConfig(AudioConfig config) {
        this.config = config;
    }

    /**
     * -1 keeps the sound as it is, up to 3 the strongest noise suppression.
     */
    public void setNsLevel(int nsLevel) {
        this.nsLevel = nsLevel;
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * Gain on the primary track, 1 keeps it as it is.
     */
    public synchronized void setVolume(double volume) {
        this.volume = volume;
    }

    /**
     * Opens the output and writes the stream's header.
     *
     * @param context needed only for a content URI; may be null for a file path
     * @throws RuntimeException when the module is not set up or the output cannot be opened
     */
    public synchronized void open(Context context, String path) {
        if (!initialized) {
            throw new IllegalStateException("Recorder.initialize() was not called");
        }
        try {
            if (context != null && path.startsWith("content://")) {
                ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(path), "rw");
                if (descriptor == null) {
                    throw new IOException("no descriptor for " + path);
                }
                output = descriptor;
                channel = new FileOutputStream(descriptor.getFileDescriptor()).getChannel();
            } else {
                RandomAccessFile file = new RandomAccessFile(path, "rw");
                output = file;
                channel = file.getChannel();
            }
            channel.truncate(0);
            dataBytes = 0;
            channel.write(header(), 0);
        } catch (IOException e) {
            release();
            throw new RuntimeException("Audio output can not be opened: " + path, e);
        }
        mixCount = 0;
        started = true;
        recording = true;
        paused = false;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * True from open to stop, paused or not.
     */
    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
    }

    /**
     * Writes the primary track's samples with the volume applied and the waiting second-track
     * samples added.
     *
     * @return the count of samples written, -1 when not recording
     */
    public synchronized int audioEncodeAndTransmit(short[] data, int length) {
        if (!recording || paused) {
            return -1;
        }
        int mixed = Math.min(length, mixCount);
        ByteBuffer bytes = ByteBuffer.allocate(length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < length; i++) {
            double value = data[i] * volume + (i < mixed ? mixSamples[i] : 0);
            bytes.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(value))));
        }
        System.arraycopy(mixSamples, mixed, mixSamples, 0, mixCount - mixed);
        mixCount -= mixed;
        bytes.flip();
        try {
            channel.write(bytes, 44 + dataBytes);
            dataBytes += length * 2L;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return length;
    }

    /**
     * Queues the second track's samples (the microphone beside the played sound, or silence),
     * scaled by gain; they join the primary samples written next. At most one second of them
     * waits, the oldest are dropped past that.
     *
     * @return the count of samples queued, -1 when not recording
     */
    public synchronized int audioMixEncodeAndTransmit(short[] data, int length, int delay, double gain,
                                                      int sampleRate, int channels) {
        if (!recording || paused) {
            return -1;
        }
        int limit = Math.max(length, sampleRate * channels);
        if (mixSamples.length < limit) {
            short[] grown = new short[limit];
            System.arraycopy(mixSamples, 0, grown, 0, mixCount);
            mixSamples = grown;
        }
        int drop = Math.max(0, mixCount + length - limit);
        System.arraycopy(mixSamples, drop, mixSamples, 0, mixCount - drop);
        mixCount -= drop;
        for (int i = 0; i < length; i++) {
            mixSamples[mixCount++] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(data[i] * gain)));
        }
        return length;
    }

    /**
     * Ends the stream: its header gets the length of the sound written.
     */
    public synchronized void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        paused = false;
        try {
            channel.write(header(), 0);
            channel.force(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void release() {
        recording = false;
        started = false;
        if (output != null) {
            try {
                channel.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        output = null;
        channel = null;
    }

    private ByteBuffer header() {
        int channels = Math.max(1, config.getChannelCount());
        int rate = config.getSampleRate();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
                .putInt(rate).putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataBytes);
        header.flip();
        return header;
    }
}
