package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.model.MOInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The picture-in-picture record panel behind the licence, and the track panel, from the editor's menus. */
@RunWith(RobolectricTestRunner.class)
public class PipRecordTest extends EditorPanelTest {

    @After
    public void closeRecorder() {
        RecorderCore.onDestory();
    }

    private EditActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File media = TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true);
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        ArrayList<Scene> scenes = new ArrayList<>();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(media.getAbsolutePath()));
        scenes.add(scene);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, scenes, null, 1);
        Intent opened = shadowOf(picker).getNextStartedActivity();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /** The camera's view in the editor's preview. */
    private static SurfaceView surface(View view) {
        if (view instanceof GL2ViewBase) {
            return (SurfaceView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurfaceView found = surface(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits up to 60 s for {@code done}, moving the test clock on: the camera's render thread posts its frames with delays. */
    private static void tick(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void heldRecordAfterTheLicencesRefusalRecordsNoPip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        EditActivity editor = open();
        RecordFragment panel = click(editor, RecordFragment.class, R.id.rb_pip, R.id.btn_pip_recorder);

        // the window makes the camera's surface; the camera opens on its own thread
        SurfaceView camera = surface(editor.getContainer());
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
            callback.surfaceChanged(camera.getHolder(), 0, 720, 1280);
        }
        tick(() -> "Auth failed".equals(ShadowToast.getTextOfLatestToast()));

        // the record button held: the start's answer reaches the panel, which starts the editor's playback
        View record = panel.getView().findViewById(R.id.btnRecord);
        long now = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        tick(editor::isPlaying);
        assertFalse(RecorderCore.isRecording());
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();

        panel.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(0, editor.getParamHandler().getCollages().size());
    }

    @Test
    public void aMosaicTrackedTakesAKeyFrameForEachTrackedFrame() throws Exception {
        // a screen tall enough for the editor's preview to have a height
        RuntimeEnvironment.setQualifiers("h800dp");
        EditActivity editor = open();
        // at 0.5 s, the main menu's Mosaic, its Mosaic (a box at the playhead), then its Track, its box's Start
        editor.onSeekTo(500, true);
        editor.findViewById(R.id.rb_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        MOInfo mosaic = editor.getParamHandler().getMosaics().get(0);
        TrackFragment panel = click(editor, TrackFragment.class, R.id.btn_track);
        tick(() -> panel.getTrackView().getHeight() > 0);
        panel.getView().findViewById(R.id.btnTrack).performClick();
        tick(mosaic::isEnableTracking);

        // key frames from the mosaic's start to its end, the first where the mosaic is
        List<AnimationObject> frames = mosaic.getObject().getAnimationList();
        assertEquals(0, frames.get(0).getAtTime(), 0.001);
        assertEquals(mosaic.getShowRectF().centerX(), frames.get(0).getRectPosition().centerX(), 0.001);
        assertEquals(mosaic.getShowRectF().centerY(), frames.get(0).getRectPosition().centerY(), 0.001);
        assertEquals((mosaic.getEnd() - mosaic.getStart()) / 1000f, frames.get(frames.size() - 1).getAtTime(), 0.001);
    }
}
