package com.dalrivio.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvaza.AlvaZa;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.camera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The recording screen as the host's record call opens it: the camera preview goes into its
 * preview area, and the engine's licence check (the stand-in refuses) leaves the recorder
 * unprepared, so a press of the record button starts no recording.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        AlvaZa.initialize(app, app.getExternalFilesDir("ve").getAbsolutePath(), "appKey", folder.getRoot().getAbsolutePath(), false);
    }

    @After
    public void tearDown() {
        RecorderCore.onDestory();
    }

    @Test
    public void recordCallOpensThePreviewAndTheLicenceStopsTheRecording() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BaseSdkEntry.record(host, 7);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RecorderActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class, intent).setup();
        RecorderActivity activity = controller.get();
        idle();
        RelativeLayout previewArea = activity.findViewById(R.id.cameraParentLayout);
        SurfaceView preview = findSurface(previewArea);
        assertTrue(preview != null);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 720, 1280);
        }
        idle();
        // the screen's engine callback hears the refusal and leaves the recorder unprepared
        assertTrue(refused());

        View shutter = activity.findViewById(R.id.btnRecorder);
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        assertFalse(RecorderCore.isRecording());
    }

    private static boolean refused() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.startsWith("onPrepared: -401")) {
                return true;
            }
        }
        return false;
    }

    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) {
            return (SurfaceView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The engine's camera and render threads post to the main looper on the test clock.
     */
    private static void idle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
