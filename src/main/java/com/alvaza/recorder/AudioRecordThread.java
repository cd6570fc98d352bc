/*
 * Runs microphone capture on its own thread and hands mono PCM blocks to an AudioDataListener. The
 * constructor builds the AudioRecord, and startCapture() starts the hardware, raises the recording
 * flag and then starts the thread. run() reads in a loop until the flag drops. It drops the first
 * few blocks and forwards the rest only while the listener says it is recording. The flag and the
 * stop handshake share the AudioRecord's monitor: stopCapture() clears the flag, then waits until
 * run() leaves its loop, and only after that stops and releases the recorder.
 */
package com.alvaza.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tradplus.ads.FileLogger;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.utils.LogHelper;

import java.util.Objects;

import recording.AudioConfiguration;

class AudioRecordThread extends Thread {

    private final AudioRecord audioRecord;
    private AudioDataListener listener;
    private boolean recording = false;
    private int bufferSize = 0;

    private long startTimeMillis = 0;
    private int sampleRate = 44100;
    private long frameCount = 0;
    private long sampleCount = 0;
    private long startFrame = 0;

    public AudioRecordThread(AudioConfiguration audioConfiguration, AudioDataListener listener) {
        super();
        Objects.requireNonNull(listener, "AudioRecorder listener invalid.");
        // A bits-per-sample of 8 selects 8-bit PCM, and any other value selects 16-bit PCM.
        int format = audioConfiguration.getBitsPerSample() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        bufferSize = AudioRecord.getMinBufferSize(audioConfiguration.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, format);
        audioRecord =
                new AudioRecord(MediaRecorder.AudioSource.CAMCORDER,
                        audioConfiguration.getSampleRate(), AudioFormat.CHANNEL_IN_MONO, format, bufferSize);
        sampleRate = audioConfiguration.getSampleRate();
        this.listener = listener;
    }

    private void setRecording(Boolean isRecording) {
        synchronized (audioRecord) {
            recording = isRecording;
        }
    }

    /**
     * The flag must be set before start(), or run() would see it false and exit at once. A
     * RuntimeException from startRecording() is only printed, and the thread still starts.
     */
    public void startCapture() {
        try {
            audioRecord.startRecording();
            startTimeMillis = System.currentTimeMillis();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        setRecording(true);

        start();
    }

    /**
     * 中断音频录制
     */
    public void stopCapture() {
        // Waits on the monitor so that stop() and release() run only after run() has left its read
        // loop and sent its final notifyAll.
        synchronized (audioRecord) {
            if (recording) {
                recording = false;
                try {
                    audioRecord.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        listener.onRecordingChanged(false);
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    @Override
    public void run() {
        short[] buffer = new short[bufferSize];
        int result = 0;
        boolean isFirst = true;
        int max = 3;
        // Wakes a stopCapture() that began waiting before this thread reached its loop.
        synchronized (audioRecord) {
            audioRecord.notifyAll();
        }
        listener.onRecordingChanged(false);
        frameCount = 0;

        while (isRecording()) {
            try {
                long start = 0;
                long end = 0;
                if (frameCount == 0) {
                    start = System.currentTimeMillis();
                    result = audioRecord.read(buffer, 0, buffer.length);
                    end = System.currentTimeMillis();
                    // sampleCount is the number of samples that elapsed between startCapture() and
                    // the end of the first read. For example, 500 ms at 44100 Hz gives 22050.
                    sampleCount = (long) (int) (System.currentTimeMillis() - startTimeMillis) * sampleRate / 1000L;
                } else {
                    start = System.currentTimeMillis();
                    result = audioRecord.read(buffer, 0, buffer.length);
                    end = System.currentTimeMillis();
                }
                // If a read returns faster than half the audio it delivered, more blocks are
                // skipped at the start. For example, 2048 samples at 44100 Hz is 46 ms, so a read
                // that takes under 23 ms raises max from 3 to 5.
                if (end - start < result * 1000L / sampleRate / 2L) {
                    max = 5;
                }
                if (result <= 0) {
                    LogUtil.e("AudioRecorder", (frameCount + "Read PCM data failed! result = " + result));
                    setRecording(false);
                    listener.onRecordingChanged(false);

                    if (frameCount == 0) {
                        listener.onReadError();
                    }
                }
            } catch (Exception e) {
                // An exception is reported as a read error and logged with the last result. The
                // recording flag is not cleared here, so the loop keeps going.
                listener.onRecordingChanged(false);
                listener.onReadError();
                String content = "AudioRecorderRead PCM data failed! result = " + result;
                FileLogger.log(content);
                LogHelper.write("AudioRecorder",
                        content);
            }
            // frameCount only advances while the listener is recording. Blocks 0 to max-1 are
            // therefore dropped, and the first forwarded block also fires onRecordingChanged(true)
            // once.
            if (listener.isRecording()) {
                if (frameCount != 0 && frameCount >= max) {
                    if (isFirst) {
                        listener.onRecordingChanged(true);
                        isFirst = false;
                    }
                    listener.onAudioData(buffer, result);
                }
                frameCount++;
            }
            Thread.yield();
        }

        synchronized (audioRecord) {
            audioRecord.notifyAll();
        }
    }


    public boolean isRecording() {
        synchronized (audioRecord) {
            return recording;
        }
    }

    public interface AudioDataListener {

        void onReadError();

        void onRecordingChanged(boolean isRecording);

        boolean isRecording();

        /**
         * The count passed here is the value that read() returned for the short buffer.
         */
        void onAudioData(short[] buffer, int readBytes);
    }
}
