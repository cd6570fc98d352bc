package com.alvaza.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The voice recorder's capture behind the licence check: with no device source the thread keeps
 * time with silence, and the recorder writes it into a WAV stream whose header holds its length.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCaptureThreadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void silenceIsWrittenAtTheCaptureRate() throws Exception {
        File out = new File(folder.getRoot(), "voice.wav");
        AudioConfig config = new AudioConfig();
        config.reset();
        config.setSampleRate(8000);
        config.setChannels(1);
        Recorder.initialize();
        Recorder recorder = new Recorder();
        recorder.setConfig(config);
        recorder.open(null, out.getAbsolutePath());

        AudioCaptureThread capture = new AudioCaptureThread();
        capture.prepare(config, 0, null);
        capture.setRecorder(recorder);
        long start = System.currentTimeMillis();
        capture.startCapture();
        Thread.sleep(400);
        capture.stopCapture();
        long elapsed = System.currentTimeMillis() - start;
        recorder.stop();
        recorder.release();

        byte[] header = new byte[44];
        try (RandomAccessFile file = new RandomAccessFile(out, "r")) {
            file.readFully(header);
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(header, 0, 4));
            assertEquals(8000, wav.getInt(24));
            int dataBytes = wav.getInt(40);
            assertEquals(file.length() - 44, dataBytes);
            // 8000 two-byte samples a second, for about the time the capture ran.
            long samples = dataBytes / 2;
            assertTrue(samples >= 8 * 200 && samples <= 8 * (elapsed + 100));
        }
    }

    /**
     * Silence recorded on both sides of a pause: after the resume it still comes at the capture
     * rate, so the stream holds about the time recorded, without the pause.
     */
    @Test
    public void silenceKeepsTheCaptureRateAfterAPause() throws Exception {
        File out = new File(folder.getRoot(), "paused.wav");
        AudioConfig config = new AudioConfig();
        config.reset();
        config.setSampleRate(8000);
        config.setChannels(1);
        Recorder.initialize();
        Recorder recorder = new Recorder();
        recorder.setConfig(config);
        recorder.open(null, out.getAbsolutePath());

        AudioCaptureThread capture = new AudioCaptureThread();
        capture.prepare(config, 0, null);
        capture.setRecorder(recorder);
        long start = System.currentTimeMillis();
        capture.startCapture();
        Thread.sleep(400);
        long paused = System.currentTimeMillis();
        assertTrue(capture.pauseCapture());
        Thread.sleep(200);
        long resumed = System.currentTimeMillis();
        assertTrue(capture.resumeCapture());
        Thread.sleep(400);
        capture.stopCapture();
        long recorded = System.currentTimeMillis() - start - (resumed - paused);
        recorder.stop();
        recorder.release();

        byte[] header = new byte[44];
        try (RandomAccessFile file = new RandomAccessFile(out, "r")) {
            file.readFully(header);
            long samples = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(40) / 2;
            // 8000 samples a second of the time recorded, less a few passes of the loop.
            assertTrue("samples " + samples + " for " + recorded + " ms",
                    samples >= 8 * (recorded - 200) && samples <= 8 * (recorded + 100));
        }
    }

    /**
     * The microphone's capture: its start returns though the loop got going before it waited, and
     * its stop returns though the loop ended on a failed first read before it waited.
     */
    @Test
    public void microphoneCaptureStartsAndStopsWhateverTheLoopsPace() throws Exception {
        final AudioCaptureThread started = microphoneCapture(new AudioCaptureThread() {
            @Override
            public synchronized void start() {
                super.start();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            }
        });
        assertFalse(inThread(started::startCapture).isAlive());
        assertFalse(inThread(started::stopCapture).isAlive());

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        try {
            AudioCaptureThread failed = microphoneCapture(new AudioCaptureThread());
            assertFalse(inThread(failed::startCapture).isAlive());
            failed.join(3000);
            assertFalse(inThread(failed::stopCapture).isAlive());
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    /**
     * A paused microphone capture stopped just as its loop goes to sleep for the pause: the stop
     * returns, as the loop sees the stop before it sleeps.
     */
    @Test
    public void pausedCaptureStopsThoughTheStopComesAsTheLoopGoesToSleep() throws Exception {
        final CountDownLatch pauseSeen = new CountDownLatch(1);
        AudioCaptureThread capture = microphoneCapture(new AudioCaptureThread());
        capture.setRecorder(new Recorder() {
            @Override
            public boolean isPaused() {
                if (Thread.currentThread() == capture && pauseSeen.getCount() > 0) {
                    pauseSeen.countDown();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ignored) {
                    }
                }
                return true;
            }
        });
        capture.startCapture();
        assertTrue(pauseSeen.await(3, TimeUnit.SECONDS));
        assertFalse(inThread(capture::stopCapture).isAlive());
    }

    private AudioCaptureThread microphoneCapture(AudioCaptureThread capture) throws Exception {
        AudioConfig config = new AudioConfig();
        config.reset();
        config.setSampleRate(8000);
        config.setChannels(1);
        Recorder.initialize();
        Recorder recorder = new Recorder();
        recorder.setConfig(config);
        recorder.open(null, new File(folder.getRoot(), "mic" + System.nanoTime() + ".wav").getAbsolutePath());
        capture.prepare(config, 1, null);
        capture.setRecorder(recorder);
        return capture;
    }

    /** Runs the call on a thread of its own and gives it 3 s to return. */
    private static Thread inThread(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.setDaemon(true);
        thread.start();
        thread.join(3000);
        return thread;
    }
}
