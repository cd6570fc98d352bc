/*
 * Drives RecorderCore with one back-facing camera registered in Robolectric's camera shadow, and
 * records every callback as a short text event in a queue. Each test first calls prepare, or
 * setVirtualVideoAndPrepare for a playback. It then polls the queue for the report it expects,
 * advancing the main looper in 16 ms steps while it waits. tearDown destroys the recorder after
 * every test. Besides the prepare and record reports, the tests check that the prepared preview
 * can still take a picture of the output's shape, accept a filter effect and reset its duration.
 */
package com.alvaza.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.VideoConfig2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The camera recorder: once the camera opens, the licence check decides what the preview reports
 * (the stand-in refuses, so onPrepared gets -401, which the screens take as not prepared), as it
 * decides a playback's prepare; a recording's start, of the camera or of a playback, asks it too
 * and is refused (-401), and a picture is taken from the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderCoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Written from whichever thread runs the callbacks and drained by the test thread, so it is a
     * blocking queue.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private FrameLayout container;
    /**
     * Turns each callback into a string that starts with its kind, which next matches by prefix;
     * onGetRecordStatus adds nothing to the queue.
     */
    private final IRecorderCallBack callBack = new IRecorderCallBack() {
        @Override
        public void onCamera(int result, String desc) {
            events.add("camera " + result);
        }

        @Override
        public void onRecordBegin(int result, String info) {
            events.add("begin " + result);
        }

        @Override
        public void onRecordFailed(int result, String info) {
            events.add("failed " + result);
        }

        @Override
        public void onRecordEnd(int result, String info) {
            events.add("end " + result);
        }

        @Override
        public void onPrepared(int result, String info) {
            events.add("prepared " + result + " " + info);
        }

        @Override
        public void onGetRecordStatus(int state, int info, int what) {
        }

        @Override
        public void onPermissionFailed(int result, String info) {
            events.add("permission " + result);
        }
    };

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and audio permissions are granted up front, and one back-facing camera is
        // registered with the camera shadow as id 0.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        AlvaZa.initialize(app, app.getExternalFilesDir("ve").getAbsolutePath(), "appKey", folder.getRoot().getAbsolutePath(), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        // RecorderCore is used through static methods, so it outlives a single test and is torn
        // down after each one.
        RecorderCore.onDestory();
    }

    @Test
    public void previewIsRefusedByTheLicence() throws Exception {
        assertEquals("prepared -401 Auth failed", prepare());
    }

    @Test
    public void previewIsPreparedWithAShaderReadFromItsFiles() throws Exception {
        // a filter whose shader is a file (no script) has no key for the preview's size change
        File shader = folder.newFile("effect.frag");
        java.nio.file.Files.write(shader.toPath(), "void main() {}".getBytes());
        int id = AlvaZa.registerCustomFilter(RuntimeEnvironment.getApplication(),
                new VisualCustomFilter().setFragmentShader(shader.getAbsolutePath()));
        try {
            assertEquals("prepared -401 Auth failed", prepare());
        } finally {
            AlvaZa.unregisterCustomFilter(id);
        }
    }

    @Test
    public void recordingAfterTheRefusalIsRefusedByTheLicence() throws Exception {
        prepare();
        File out = new File(folder.getRoot(), "camera.mp4");
        // startRecord returns true even though the begin report carries -401. The refusal shows
        // only in the callback: recording is off and no file is made.
        assertTrue(RecorderCore.startRecord(out.getAbsolutePath()));
        assertEquals("begin -401", next("begin"));
        assertFalse(RecorderCore.isRecording());
        assertFalse(out.exists());
    }

    @Test
    public void playbackOfAVideoViewIsRefusedByTheLicence() throws Exception {
        // the live room's record button: the view's playback, no camera
        RecorderCore.setVirtualVideoAndPrepare(new VirtualVideoView(container.getContext(), null), callBack);
        // No surface is created here; the prepared report comes from setVirtualVideoAndPrepare
        // alone.
        assertEquals("prepared -401 Auth failed", next("prepared"));
        File out = new File(folder.getRoot(), "live.mp4");
        assertTrue(RecorderCore.startRecord(out.getAbsolutePath()));
        assertEquals("begin -401", next("begin"));
        assertFalse(RecorderCore.isRecording());
        assertFalse(out.exists());
    }

    @Test
    public void pictureTakenFromThePreviewHasTheOutputsShape() throws Exception {
        prepare();
        final BlockingQueue<Bitmap> shots = new LinkedBlockingQueue<>();
        // shotPicture(false, ...) only queues the shot, and the bitmap arrives through the
        // callback once a frame is drawn.
        assertTrue(RecorderCore.shotPicture(false, new ShotPictureCallBack() {
            @Override
            public void onShotPicture(Bitmap bitmap) {
                shots.add(bitmap);
            }

            @Override
            public void onShotFailed(int state, String msg) {
                events.add("shot failed " + state);
            }
        }));
        Bitmap shot = null;
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s, refreshing the GL view and advancing the looper by 16 ms each
        // round. A failed shot goes to events, not to shots, so shot stays null.
        while (shot == null && System.currentTimeMillis() < end) {
            // a camera frame arrives and the preview draws it
            ((GL2ViewBase) container.getChildAt(0)).refresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            shot = shots.poll(20, TimeUnit.MILLISECONDS);
        }
        // the frame of the preview's output (the video's shape), not of the view
        VideoConfig2 config = RecorderHub.getInstance().ensureConfig().getVideoConfiguration();
        assertTrue(shot.getWidth() > 0);
        // The cross-multiplication compares aspect ratios exactly in integers. For example, a
        // 720x1280 config accepts a 360x640 shot, since 720*640 and 1280*360 are both 460800.
        assertEquals(config.getWidth() * shot.getHeight(), config.getHeight() * shot.getWidth());
    }

    @Test
    public void aFilterEffectGoesOnThePreview() throws Exception {
        prepare();
        assertNotNull(RecorderCore.addFilterEffect(new EffectInfo()));
    }

    @Test
    public void aDurationResetWhileThePreviewRunsClearsIt() throws Exception {
        prepare();
        // The record time of 2.5 is set while the preview runs, before resetDuration, and the
        // duration must read 0 afterwards.
        RecorderCore.setRecordTime(2.5f);
        RecorderHub.getInstance().resetDuration();
        assertEquals(0, RecorderHub.getInstance().getDuration());
    }

    /**
     * Hands the container to the recorder and makes its surface, as the window does; returns the
     * onPrepared report.
     */
    private String prepare() throws InterruptedException {
        RecorderCore.prepare(container, callBack);
        SurfaceView view = (SurfaceView) container.getChildAt(0);
        // Every callback the recorder added to the fake holder is told of a created surface and
        // then of a 720x1280 changed surface, in that order.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
            callback.surfaceChanged(view.getHolder(), 0, 720, 1280);
        }
        return next("prepared");
    }

    /**
     * The next report of the kind given, within 5 s; null when none came.
     */
    private String next(String kind) throws InterruptedException {
        String found = null;
        long end = System.currentTimeMillis() + 5000;
        while (found == null && System.currentTimeMillis() < end) {
            // The render and camera threads post their frames with delays on the test clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            String e = events.poll(20, TimeUnit.MILLISECONDS);
            // Reports of other kinds are taken off the queue and dropped while waiting, so a later
            // call cannot find them.
            if (e != null && e.startsWith(kind)) {
                found = e;
            }
        }
        return found;
    }
}
