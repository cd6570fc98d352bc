/*
 * Runs a looper thread that turns queued PCM frames into MP3 bytes through LameUtil and appends
 * them to the output file. The recording side calls addSamples, which queues a copy of each
 * buffer. AudioRecord position notifications arrive on this thread's handler, and each one encodes
 * at most one queued frame. A MSG_STOP message drains the queue, flushes and closes the stream and
 * the native encoder, then quits the looper so run returns. start() must be called before
 * getHandler(), which blocks until run has created the handler.
 */
package com.alvaza.internal.recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

class AudioEncoderThread extends Thread implements
        AudioRecord.OnRecordPositionUpdateListener {

    /**
     * mp3文件输出
     */
    private FileOutputStream outputStream;

    /**
     * 用于编码输出mp3文件
     */
    private byte[] mp3Buffer;

    /**
     * Released by run once the handler exists; getHandler waits on it, so callers get the handler
     * only after it is created, unless the wait is interrupted.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);
    private EncoderHandler handler;

    /**
     * Filled by the recording thread through addSamples and drained on this thread, hence the
     * synchronized list; frames are removed from index 0, so they are encoded in arrival order.
     */
    private List<PcmFrame> pendingFrames = Collections
            .synchronizedList(new ArrayList<PcmFrame>());

    /**
     * 编码
     *
     * @param inputFile
     * @param outputBufferSize
     * @throws FileNotFoundException
     */
    public AudioEncoderThread(File inputFile, int outputBufferSize)
            throws FileNotFoundException {
        outputStream = new FileOutputStream(inputFile);
        // Output room for one frame's encode or the final flush: with outputBufferSize 3840 this
        // gives 7200 + 3840 * 2 * 1.25 = 16800 bytes.
        mp3Buffer = new byte[(int) (7200 + (outputBufferSize * 2 * 1.25))];
    }

    /**
     * 完成转换
     */
    private void flushEncoder() {
        // Writes whatever the encoder still holds, then closes the file and the native encoder in
        // finally even if the write fails; no encode may follow, since the stream is closed
        // afterwards.
        int flushResult = LameUtil.flush(mp3Buffer);
        try {
            if (flushResult > 0) {
                outputStream.write(mp3Buffer, 0, flushResult);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            LameUtil.close();
        }
    }

    /**
     * 开始编码
     *
     * @return 已编码的采样数, 无待编码数据时为0
     */
    private int encodePending() {
        // Encodes the oldest queued frame, passing the same array as left and right channel
        // because the input is mono. It returns the frame's sample count even when the write
        // fails, and 0 only when the queue is empty, which is what ends the drain loop in
        // EncoderHandler.
        if (pendingFrames.size() > 0) {
            PcmFrame pcmFrame = pendingFrames.remove(0);
            short[] buffer = pcmFrame.getSamples();
            int length = pcmFrame.getLength();

            // 开始进行转码
            int encodedSize = LameUtil.encode(buffer, buffer, length, mp3Buffer);
            if (encodedSize > 0) {
                try {
                    outputStream.write(mp3Buffer, 0, encodedSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return length;
        }
        return 0;
    }

    /**
     * 等待编码线程就绪后返回其Handler
     */
    public Handler getHandler() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return handler;
    }

    /**
     * 添加待编码的PCM数据
     *
     * @param buffer
     * @param length
     */
    public void addSamples(short[] buffer, int length) {
        pendingFrames.add(new PcmFrame(buffer, length));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.media.AudioRecord.OnRecordPositionUpdateListener#onMarkerReached
     * (android.media.AudioRecord)
     */
    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.media.AudioRecord.OnRecordPositionUpdateListener#onPeriodicNotification
     * (android.media.AudioRecord)
     */
    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // Runs on this thread because the handler was given to the AudioRecord; with a 160-frame
        // period at 44100 Hz that is about every 3.6 ms, and each call encodes one queued frame at
        // most.
        encodePending();
    }

    @Override
    public void run() {
        // The looper must be prepared before the handler is created, and the latch released before
        // loop(), which blocks until MSG_STOP quits it.
        Looper.prepare();
        handler = new EncoderHandler(this);
        readyLatch.countDown();
        Looper.loop();
    }

    private class PcmFrame {
        /**
         * 原始音频数据
         */
        private short[] samples;

        /**
         * 每个声道读取数量
         */
        private int length;

        /**
         * 原始音频帧
         *
         * @param buffer
         * @param length
         */
        public PcmFrame(short[] buffer, int length) {
            // Cloned because the recorder reuses one pcmBuffer for every read; without the copy a
            // queued frame would be overwritten by the next read.
            samples = buffer.clone();
            this.length = length;
        }

        /**
         * 原始音频数据
         *
         * @return
         */
        public short[] getSamples() {
            return samples;
        }

        /**
         * 每个声道读取数量
         *
         * @return
         */
        public int getLength() {
            return length;
        }
    }

    static class EncoderHandler extends Handler {
        public static final int MSG_STOP = 1;

        /**
         * Held weakly so the handler alone does not keep the encoder object reachable.
         */
        WeakReference<AudioEncoderThread> encoderRef;

        /**
         * 编码
         *
         * @param encoder
         */
        public EncoderHandler(AudioEncoderThread encoder) {
            encoderRef = new WeakReference<AudioEncoderThread>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP:
                    AudioEncoderThread encoder = encoderRef.get();
                    // Drains every queued frame before flushing so no samples are dropped, removes
                    // any other messages queued on this handler, then closes the output and quits
                    // the looper so run ends.
                    while (encoder.encodePending() > 0) {
                    }
                    removeCallbacksAndMessages(null);
                    encoder.flushEncoder();
                    getLooper().quit();
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
