package com.welnelin.screen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnelin.utils.AudioConfig;
import com.welnelin.utils.NativeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The screen recording's microphone capture: starting and stopping it return whatever the pace of
 * its loop.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCaptureThreadTest {

    @Before
    public void loadEncoder() {
        NativeUtil.loadNativeLibraries();
    }

    /** Its start returns though the loop got going before the start waited for it. */
    @Test
    public void startReturnsThoughTheLoopGotGoingFirst() throws Exception {
        AudioCaptureThread capture = new AudioCaptureThread() {
            @Override
            public synchronized void start() {
                super.start();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ignored) {
                }
            }
        };
        microphoneCapture(capture, new Recorder(RuntimeEnvironment.getApplication(), 0, null));
        assertFalse(inThread(capture::startCapture).isAlive());
        assertFalse(inThread(capture::stopCapture).isAlive());
    }

    /** Its stop returns though the loop ended on a failed first read before the stop waited. */
    @Test
    public void stopReturnsThoughTheLoopEndedOnAFailedFirstRead() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return android.media.AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        try {
            AudioCaptureThread capture = new AudioCaptureThread();
            microphoneCapture(capture, new Recorder(RuntimeEnvironment.getApplication(), 0, null));
            inThread(capture::startCapture);
            capture.join(3000);
            assertFalse(capture.isAlive());
            assertFalse(inThread(capture::stopCapture).isAlive());
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    /** A paused capture stopped just as its loop goes to sleep for the pause: the stop returns. */
    @Test
    public void pausedCaptureStopsThoughTheStopComesAsTheLoopGoesToSleep() throws Exception {
        final CountDownLatch pauseSeen = new CountDownLatch(1);
        final AudioCaptureThread capture = new AudioCaptureThread();
        microphoneCapture(capture, new Recorder(RuntimeEnvironment.getApplication(), 0, null) {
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

    private static void microphoneCapture(AudioCaptureThread capture, Recorder recorder) {
        AudioConfig config = new AudioConfig();
        config.reset();
        config.setSampleRate(8000);
        config.setChannels(1);
        capture.setRecorder(recorder);
        capture.prepare(config, 1, null);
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
