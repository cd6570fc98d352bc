package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.EditorPanelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The gestures on the editor's clip strip (ThumbNailLineGroup, answered by ThumbListener), on test-made clips. */
@RunWith(RobolectricTestRunner.class)
public class TimelineGesturesTest extends EditorPanelTest {

    private static File media(String name, int ms) throws Exception {
        return TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), 320, 240, ms, false);
    }

    /** The clip strip, drawn once so that its tap areas are placed. */
    private static View strip(EditActivity editor) {
        View strip = editor.findViewById(R.id.thumbnail);
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        return strip;
    }

    private static void tapAt(View strip, float x, float y) {
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The editor opened as a picker opens it, on a clip of each of {@code media}. */
    private static EditActivity openEditor(File... media) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        ArrayList<Scene> scenes = new ArrayList<>();
        for (File file : media) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(new MediaObject(file.getAbsolutePath()));
            scenes.add(scene);
        }
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, scenes, null, 1);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    @Test
    public void theStripsMuteSilencesEveryClipAndItsSecondTapGivesThemTheirSoundBack() throws Exception {
        EditActivity editor = openEditor(media("clip.mp4", 2000), 2);
        View strip = strip(editor);
        Rect mute = ReflectionHelpers.getField(strip, "muteTouchRect");
        // the test's graphics measure no text, so the button's touch area (its word's width) is its icon's
        mute.set(ReflectionHelpers.<Rect>getField(strip, "muteRect"));
        tapAt(strip, mute.exactCenterX(), mute.exactCenterY());
        for (Scene scene : editor.getSceneList()) {
            assertEquals(0, scene.getAllMedia().get(0).getMixFactor());
        }
        tapAt(strip, mute.exactCenterX(), mute.exactCenterY());
        for (Scene scene : editor.getSceneList()) {
            assertEquals(100, scene.getAllMedia().get(0).getMixFactor());
        }
    }

    @Test
    public void aClipLongPressedAndDraggedOntoTheNextTakesItsPlace() throws Exception {
        File first = media("first.mp4", 2000);
        File second = media("second.mp4", 1000);
        EditActivity editor = openEditor(first, second);
        View strip = strip(editor);
        List<RectF> clips = ReflectionHelpers.getField(strip, "itemRects");
        float from = clips.get(0).centerX();
        float to = clips.get(1).centerX();
        float y = clips.get(0).centerY();
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 1; i <= 5; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000 + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, to, y, 0));
        waitFor(() -> !editor.isDragging && second.getAbsolutePath().equals(editor.getSceneList().get(0).getAllMedia().get(0).getMediaPath()));
        assertEquals(first.getAbsolutePath(), editor.getSceneList().get(1).getAllMedia().get(0).getMediaPath());
    }
}
