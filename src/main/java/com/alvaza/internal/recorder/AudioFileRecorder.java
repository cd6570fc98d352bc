/*
 * Records mono 44.1 kHz microphone audio and streams it into an AudioEncoderThread that writes MP3
 * to the given file. start() sets up AudioRecord, the native encoder and the encoder thread,
 * launches a reader thread that copies each read into the encoder's queue, and blocks until that
 * thread has set the recording flag. stop() clears the flag; the reader then stops and releases
 * the AudioRecord and sends MSG_STOP, while stop() waits up to 1.5 s for the encoder thread to
 * end.
 */
package com.alvaza.internal.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.os.Process;

import java.io.File;
import java.io.IOException;

public final class AudioFileRecorder {
    private static final PcmFormat FORMAT = PcmFormat.PCM_16BIT;

    private AudioRecord audioRecord = null;
    /**
     * 用于读取音频数据的，大小
     */
    private int bufferSize;

    /**
     * 用于读取音频数据 PCM 数据
     */
    private short[] pcmBuffer;

    /**
     * 编码输出文件
     */
    private File outputFile;

    /**
     * Volatile because it is set by the reader thread, cleared by stop() and polled in the read
     * loop on another thread.
     */
    private volatile boolean recording = false;

    private AudioEncoderThread encoderThread;

    private long startTime;

    /**
     * 录制mp3地址
     *
     * @param outputFile
     */
    public AudioFileRecorder(File outputFile) {
        this.outputFile = outputFile;
    }

    /**
     * 初始化
     *
     * @throws IOException
     */
    private void prepare() throws IOException {
        bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, FORMAT.getBytesPerSample());
        // FORMAT.getBytesPerSample() is what AudioRecord receives as its encoding argument, and
        // the 16-bit id of 2 turns the minimum byte count into a sample count.
        int pcmBufferSize = bufferSize / FORMAT.getId();
        // 对齐到通知周期(160)的整数倍
        if (pcmBufferSize % 160 != 0) {
            pcmBufferSize = (pcmBufferSize + (160 - pcmBufferSize % 160)) * FORMAT.getId();
            bufferSize = pcmBufferSize;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100, AudioFormat.CHANNEL_IN_MONO, FORMAT.getBytesPerSample(), bufferSize);

        // The short array has bufferSize elements, and each read asks for up to bufferSize
        // samples.
        pcmBuffer = new short[bufferSize];

        // The native encoder is set up for one input channel at 44100 Hz in and out before the
        // encoder thread can call encode.
        LameUtil.init(44100, 1, 44100, 32, 7);

        encoderThread = new AudioEncoderThread(outputFile, bufferSize);
        encoderThread.start();
        // getHandler blocks until the encoder thread's looper is running, so the listener is bound
        // to that thread.
        audioRecord.setRecordPositionUpdateListener(encoderThread,
                encoderThread.getHandler());
        audioRecord
                .setPositionNotificationPeriod(160);
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        prepare();
        try {
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            // On failure the recorder is released and MSG_STOP is sent, so the encoder thread
            // closes the file and ends before the exception is rethrown.
            audioRecord.release();
            audioRecord = null;
            Message.obtain(encoderThread.getHandler(), AudioEncoderThread.EncoderHandler.MSG_STOP).sendToTarget();
            throw e;
        }

        new Thread() {
            long currentPCMCount = 0;

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // The flag is set and the monitor notified so the wait in start() wakes; the while
                // loop there also covers the flag being set before wait is reached.
                recording = true;
                synchronized (AudioFileRecorder.this) {
                    AudioFileRecorder.this.notifyAll();
                }
                startTime = System.currentTimeMillis();
                while (recording) {
                    int read = audioRecord.read(pcmBuffer, 0, bufferSize);
                    if (read > 0) {
                        currentPCMCount = currentPCMCount + read;
                        encoderThread.addSamples(pcmBuffer, read);
                    }
                }

                long currentTime = System.currentTimeMillis();

                // Expected sample count for the elapsed wall time at 44100 Hz, e.g. 2000 ms gives
                // 88200.
                long allCount = (currentTime - startTime) * 44100 / 1000;
                while (currentPCMCount < allCount && recording) {
                    int read = audioRecord.read(pcmBuffer, 0, bufferSize);
                    if (read > 0) {
                        currentPCMCount = currentPCMCount + read;
                        encoderThread.addSamples(pcmBuffer, read);
                    }
                }

                // MSG_STOP is sent only after the AudioRecord is stopped and released, so nothing
                // more is queued while the encoder drains.
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Message.obtain(encoderThread.getHandler(), AudioEncoderThread.EncoderHandler.MSG_STOP).sendToTarget();
            }
        }.start();
        synchronized (this) {
            try {
                while (!recording) {
                    wait();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public void stop() {
        recording = false;
        try {
            // Waits at most 1500 ms for the encoder thread, which ends once the reader's MSG_STOP
            // has been handled; stop() can return before the file is finished.
            encoderThread.join(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
