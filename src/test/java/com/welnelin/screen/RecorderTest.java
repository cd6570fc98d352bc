/*
 * Drives one Recorder end to end under Robolectric, with its output written to a file in a
 * temporary folder. The test thread only configures the recorder, starts it and then waits. The
 * listener does the work on its callbacks: onTextureReady hands the texture back and asks for the
 * first frame notify, and each onFrameNotify encodes one frame and asks again until eleven are
 * done. Three latches are counted down from onStarted, the final notify and onStopped. They let
 * the test thread wait for each stage before it checks the pushed time, the stop and the output.
 */
package com.welnelin.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welnelin.api.CaptureInfo;
import com.welnelin.utils.AudioConfig;
import com.welnelin.utils.ClipPathProvider;
import com.welnelin.utils.NativeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The screen recording behind the licence check: the encoder hands over its input texture, each
 * mirrored frame is encoded with its time, and stopping closes the file the recording was made to.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void localRecordingEncodesFramesIntoItsFile() throws Exception {
        NativeUtil.loadNativeLibraries();
        Context context = RuntimeEnvironment.getApplication();
        final File out = new File(folder.getRoot(), "screen.mp4");
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch encoded = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final Recorder recorder = new Recorder(context, 0, null);
        recorder.setListener(new Recorder.RecordListener() {
            // Counts the frames handed to encodeTexture. It goes from 0 to 11.
            private int frames;

            @Override
            public void onTextureReady(int textureId) {
                // What ScreenRecorder does once the virtual display mirrors into the texture.
                recorder.setTextureId(textureId);
                recorder.setRecording(true);
                recorder.requestFrameNotify();
            }

            @Override
            public void onFrameNotify() {
                // Frames 0 to 10 are encoded, eleven in all. On the next notify frames is 11, so
                // the encoded latch is released and no further notify is requested.
                if (frames <= 10) {
                    // One frame every 40 ms, 0 to 400 ms.
                    recorder.encodeTexture(frames++ * 40_000L, new float[16]);
                    recorder.requestFrameNotify();
                } else {
                    encoded.countDown();
                }
            }

            @Override
            public void onStarted() {
                started.countDown();
            }

            @Override
            public void onStopped() {
                stopped.countDown();
            }

            @Override
            public void onRecordStatus(boolean run, int status, String error) {
            }
        });
        AudioConfig audio = new AudioConfig();
        audio.setSampleRate(44100);
        audio.setChannels(1);
        audio.setBitDepth(16);
        recorder.configureAudio(audio);
        recorder.configureVideo(NativeUtil.createVideoConfig(new CaptureInfo()));
        recorder.setColorFormat(-1);
        recorder.prepareOutput(out.getAbsolutePath(), 3500, new ClipPathProvider() {
            @Override
            public String getClipPath() {
                return null;
            }
        });
        recorder.startRecord();

        // Each await gives up after 5 seconds and returns false, which fails the assertion instead
        // of hanging the test.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(encoded.await(5, TimeUnit.SECONDS));
        // Expects the last frame's time, 10 × 40_000 = 400_000 µs, to come back as 400 ms.
        assertEquals(400, recorder.getRecordPushTime());
        // The stop request must be accepted before onStopped is awaited.
        assertTrue(recorder.requestStop(true, false));
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertTrue(out.isFile());
        // Exactly one path is expected, the output file itself.
        assertEquals(Collections.singletonList(out.getAbsolutePath()), recorder.getPathList());
    }
}
