package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.TrackView;
import com.ve.proxy.server.ListServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The picture-in-picture record panel behind the licence, and the track panel, from the editor's menus. */
@RunWith(RobolectricTestRunner.class)
public class PipRecordTest extends EditorPanelTest {

    @After
    public void closeRecorder() {
        RecorderCore.onDestory();
    }

    private EditActivity open() throws Exception {
        return openEditor(TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4"), 320, 240, 2000, true));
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

    /** The editor with a list server's one sticker (a 40 px picture) picked on the main menu's Sticker panel at 0.5 s and confirmed. */
    private EditActivity openWithASticker() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{\"name\":\"heart\",\"width\":40,\"height\":40,\"frameArray\":[{\"pic\":\"0\",\"time\":0}]}".getBytes());
            out.putNextEntry(new ZipEntry("heart0.png"));
            out.write(png.toByteArray());
        }
        File dir = folder.newFolder("lists", "stickers", "Cute");
        Files.write(new File(dir, "Heart.zip").toPath(), zip.toByteArray());
        Files.write(new File(dir, "Heart.png").toPath(), png.toByteArray());
        server = new ListServer(dir.getParentFile().getParentFile());
        String base = server.start();
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder()
                .setResourceTypeUrl(base + "/api/v1/category/list").setSpecialEffectsUrl(base + "/api/v1/file/list")
                .setEffectUrl(base + "/api/v1/file/list").get());
        EditActivity editor = open();
        editor.onSeekTo(500, true);
        StickerFragment panel = click(editor, StickerFragment.class, R.id.rb_sticker);
        listPage(panel, 2).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon).performClick();
        waitFor(() -> panel.currentSticker != null && panel.currentSticker.getStyleId() != 0);
        panel.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void aStickerTrackedTakesKeyFramesFromItsStartToItsEnd() throws Exception {
        RuntimeEnvironment.setQualifiers("h800dp");
        EditActivity editor = openWithASticker();
        StickerInfo sticker = editor.getParamHandler().getStickers().get(0);
        // the sticker's menu: Track, its box's Start
        TrackFragment panel = click(editor, TrackFragment.class, R.id.btn_sticker_track);
        tick(() -> panel.getTrackView().getHeight() > 0);
        panel.getView().findViewById(R.id.btnTrack).performClick();
        tick(sticker::isEnableTracking);

        // each picture's key frames from the sticker's start (where it is) to its end
        CaptionLiteObject picture = sticker.getList().get(0);
        List<AnimationObject> frames = picture.getAnimationList();
        assertEquals(0, frames.get(0).getAtTime(), 0.001);
        assertEquals(picture.getShowRectF().centerX(), frames.get(0).getRectPosition().centerX(), 0.001);
        assertEquals((sticker.getEnd() - sticker.getStart()) / 1000f, frames.get(frames.size() - 1).getAtTime(), 0.001);
    }

    @Test
    public void aTextTrackedTakesKeyFramesFromItsStartToItsEnd() throws Exception {
        RuntimeEnvironment.setQualifiers("h800dp");
        EditActivity editor = open();
        // at 0.5 s, the main menu's Text, New text, a word saved; then the text menu's Track, its box's Start
        editor.onSeekTo(500, true);
        SubtitleNewFragment text = click(editor, SubtitleNewFragment.class, R.id.rb_text, R.id.btn_new_text);
        ((EditText) text.getView().findViewById(R.id.subtitle_et)).setText("Hello");
        text.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WordInfoExt word = editor.getParamHandler().getWordExts().get(0);
        TrackFragment panel = click(editor, TrackFragment.class, R.id.btn_text_track);
        tick(() -> panel.getTrackView().getHeight() > 0);
        panel.getView().findViewById(R.id.btnTrack).performClick();
        tick(word::isEnableTracking);

        // the caption's key frames from the text's start (where it is) to its end
        List<AnimationObject> frames = word.getKeyFrames();
        assertEquals(0, frames.get(0).getAtTime(), 0.001);
        assertEquals(word.getCaption().getShowRectF().centerX(), frames.get(0).getRectPosition().centerX(), 0.001);
        assertEquals((word.getEnd() - word.getStart()) / 1000f, frames.get(frames.size() - 1).getAtTime(), 0.001);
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

    @Test
    public void aMosaicTrackedFromTheVideosStartKeepsItsFirstFrame() throws Exception {
        RuntimeEnvironment.setQualifiers("h800dp");
        EditActivity editor = open();
        // at 0 s, the main menu's Mosaic, its Mosaic, then its Track, its box's Start
        editor.findViewById(R.id.rb_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        MOInfo mosaic = editor.getParamHandler().getMosaics().get(0);
        assertEquals(0, mosaic.getStart());
        TrackFragment panel = click(editor, TrackFragment.class, R.id.btn_track);
        tick(() -> panel.getTrackView().getHeight() > 0);
        panel.getView().findViewById(R.id.btnTrack).performClick();
        tick(mosaic::isEnableTracking);

        // the frame at the video's start is a key frame too, where the mosaic is
        List<AnimationObject> frames = mosaic.getObject().getAnimationList();
        assertEquals(0, frames.get(0).getAtTime(), 0.001);
        assertEquals(mosaic.getShowRectF().centerX(), frames.get(0).getRectPosition().centerX(), 0.001);
    }

    @Test
    public void aTouchOnTheTrackBoxWhileTheDragBoxHasTheTouchesIsTakenByTheBox() throws Exception {
        RuntimeEnvironment.setQualifiers("h800dp");
        EditActivity editor = open();
        editor.findViewById(R.id.rb_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_mosaic).performClick();
        ShadowLooper.idleMainLooper();
        TrackFragment panel = click(editor, TrackFragment.class, R.id.btn_track);
        tick(() -> panel.getTrackView().getHeight() > 0);
        // the editor hands the touches to the item's drag box, as a move of the box does
        TrackView trackView = panel.getTrackView();
        trackView.unableTrackTouch(true);

        // a tap on the track box's centre: the box takes it and has the touches again
        float x = trackView.getCoreRect().centerX(), y = trackView.getCoreRect().centerY();
        long now = SystemClock.uptimeMillis();
        assertTrue(trackView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        trackView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertFalse(trackView.isUnTrackTouch());
    }

    @Test
    public void aSwipeOfTheTrackBoxEndingOnTheTextMovesTheBoxAndKeepsTheTouches() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TrackView trackView = new TrackView(host);
        host.setContentView(trackView);
        ShadowLooper.idleMainLooper();
        trackView.setCorePoint(trackView.getWidth(), trackView.getHeight());
        float x = trackView.getCoreRect().centerX(), y = trackView.getCoreRect().centerY();
        List<String> switched = new ArrayList<>();
        trackView.setCallback(new TrackView.Callback() {
            @Override
            public void switch2DragView() {
                switched.add("drag");
            }

            @Override
            public RectF getEditDragViewRectF() {
                // the text's box, 120 x 80 px about the track box's centre
                return new RectF((x - 60) / trackView.getWidth(), (y - 40) / trackView.getHeight(),
                        (x + 60) / trackView.getWidth(), (y + 40) / trackView.getHeight());
            }

            @Override
            public void onTouched() {
            }
        });

        // an 80 px swipe to the right from the box's centre, ending on the text
        long now = SystemClock.uptimeMillis();
        trackView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 40, y, 0));
        trackView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x + 40, y, 0));
        trackView.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x + 40, y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertEquals(x + 80, trackView.getCoreRect().centerX(), 0.5);
        assertTrue(switched.isEmpty());
    }
}
