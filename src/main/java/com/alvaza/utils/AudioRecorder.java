/*
 * Wraps an AudioFileRecorder built for one file, forwarding start and stop calls to it.
 */
package com.alvaza.utils;

import com.alvaza.internal.recorder.AudioFileRecorder;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private AudioFileRecorder recorder;

    public AudioRecorder(File f) {
        recorder = new AudioFileRecorder(f);
    }

    /**
     * Any IOException from the wrapped recorder passes straight to the caller.
     */
    public void start() throws IOException {
        recorder.start();
    }

    public void stop() {
        if (recorder != null) {
            recorder.stop();
        }
    }
}
