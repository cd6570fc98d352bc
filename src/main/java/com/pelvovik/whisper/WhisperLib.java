package com.pelvovik.whisper;

/**
 * The native speech recogniser (libwhisper): a context holds a loaded model; a full transcription
 * of 16 kHz mono samples leaves its timed segments ("start|end|text", times in 10 ms) in the
 * context. WhisperLoader loads the library.
 */
public class WhisperLib {

    /** A context for the model file at modelPath; 0 when it is no model. */
    public static native long initContext(String modelPath);

    /** A context for a model held in memory; 0 when it is no model. */
    public static native long initContextFromBuffer(byte[] model);

    public static native void freeContext(long contextPtr);

    /** Ends a running transcription early. */
    public static native void stopContext(long contextPtr);

    public static native void fullTranscribe(long contextPtr, float[] audioData);

    public static native int getTextSegmentCount(long contextPtr);

    public static native String getTextSegment(long contextPtr, int index);
}
