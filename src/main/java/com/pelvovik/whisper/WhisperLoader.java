/*
 * Loads the recogniser's native library once per process, builds model contexts from an app asset
 * or a file path, and turns a 16-bit PCM WAV file into mono float samples for a transcription.
 * prepare() must run before either context builder, since both call WhisperLib's native methods,
 * which need the library loaded. Each builder returns null instead of throwing when the native
 * side yields 0. The decoder walks the WAV chunks in order and needs the "fmt " chunk to come
 * before "data".
 */
package com.pelvovik.whisper;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Loads the recogniser's native library, its models, and the audio it reads (16-bit PCM WAV as
 * float samples).
 */
public class WhisperLoader {
    /**
     * Read and written only inside the synchronized prepare(), so two threads cannot both load the
     * library.
     */
    private static boolean loaded = false;

    public static synchronized void prepare() {
        if (!loaded) {
            System.loadLibrary("whisper");
            loaded = true;
        }
    }

    /**
     * The whole model is copied into the Java heap before the native call, so the heap must hold
     * the full asset at once.
     */
    public static WhisperContext createContextFromAsset(AssetManager assetManager, String modelPath) throws IOException {
        byte[] model;
        try (InputStream in = assetManager.open(modelPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int n;
            // read() returns -1 at the end of the stream and never 0 for a non-empty buffer, so
            // this loop stops only at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            model = out.toByteArray();
        }
        long ptr = WhisperLib.initContextFromBuffer(model);
        return ptr == 0 ? null : new WhisperContext(ptr);
    }

    public static WhisperContext createContextFromFile(String filePath) {
        long ptr = WhisperLib.initContext(filePath);
        return ptr == 0 ? null : new WhisperContext(ptr);
    }

    /**
     * The samples of a 16-bit PCM WAV file in [-1, 1), channels mixed down to one.
     */
    public static float[] decodeAudioFile(File file) throws IOException {
        // The length is cast to int, so the file must be under 2 GiB; readFully throws if the file
        // shrinks while it is read.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The length test comes first so that getInt(8) cannot read past a file shorter than 12
        // bytes.
        if (bytes.length < 12 || buffer.getInt(0) != 0x46464952 || buffer.getInt(8) != 0x45564157) {
            throw new IOException("Not a WAV file: " + file);
        }
        // Stays 0 until a valid "fmt " chunk is read, so a "data" chunk met earlier is skipped,
        // not decoded.
        int channels = 0;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            int id = buffer.getInt(pos);
            int size = buffer.getInt(pos + 4);
            int body = pos + 8;
            if (id == 0x20746d66) { // "fmt "
                // Requires format code 1 at the body's start and 16 bits per sample at offset 14;
                // the channel count sits at offset 2.
                if (buffer.getShort(body) != 1 || buffer.getShort(body + 14) != 16) {
                    throw new IOException("Not 16-bit PCM: " + file);
                }
                channels = buffer.getShort(body + 2);
            } else if (id == 0x61746164 && channels > 0) { // "data"
                // A size above the signed int range reads as negative; it, or a size past the
                // file's end, is clamped to the end of the file.
                int end = size < 0 || body + size > bytes.length ? bytes.length : body + size;
                // One frame is 2 bytes per channel, and a partial trailing frame is dropped; for
                // example, 1001 stereo bytes give 1001 / 4 = 250 samples.
                float[] samples = new float[(end - body) / (2 * channels)];
                for (int i = 0; i < samples.length; i++) {
                    float sum = 0;
                    for (int c = 0; c < channels; c++) {
                        sum += buffer.getShort(body + (i * channels + c) * 2);
                    }
                    // Averages the channels and then scales; a sample of -32768 gives -1.0, and
                    // 32767 gives about 0.99997.
                    samples[i] = sum / channels / 32768f;
                }
                return samples;
            }
            // A negative size would move pos backwards and loop forever, so the walk stops here.
            if (size < 0) {
                break;
            }
            // Chunk bodies are padded to an even length: a 9-byte body puts the next header at
            // body + 10.
            pos = body + size + (size & 1);
        }
        throw new IOException("No PCM data: " + file);
    }
}
