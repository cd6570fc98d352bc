package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.VideoOb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The look panels (beauty, panorama, …), each opened from the editor's menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class LookPanelsTest {

    private EditActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return open(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true));
    }

    private EditActivity open(File media) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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

    private static <T extends Fragment> T click(EditActivity editor, Class<T> type, int... ids) {
        for (int id : ids) {
            editor.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
        }
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void drag(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, toX, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static MediaObject clip(EditActivity editor) {
        return editor.getSceneList().get(0).getAllMedia().get(0);
    }

    @Test
    public void beautyDraggedUpGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        BeautyFragmentNew beauty = click(editor, BeautyFragmentNew.class, R.id.rb_edit, R.id.btn_beauty, R.id.btn_new_beauty);
        beauty.getView().findViewById(R.id.btn_new_fu_blue).performClick();
        View bar = beauty.getView().findViewById(R.id.sb_beauty);
        drag(bar, bar.getWidth() / 2f, bar.getWidth() - 1);
        beauty.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clip(editor).getBeautyValue().beauty > 0.9f);
    }
    @Test
    public void panoramaSwitchedOnGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        VRFragment vr = click(editor, VRFragment.class, R.id.rb_edit, R.id.btn_panorama);
        vr.getView().findViewById(R.id.switchVR).performClick();
        vr.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(clip(editor).getPanoramaConfig());
    }
    @Test
    public void levelPutsTheTopPictureInPictureAtTheBottom() throws Exception {
        EditActivity editor = open();
        Application app = RuntimeEnvironment.getApplication();
        // Picture in picture, New, a video picked in the gallery: twice
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            File pip = TestMedia.mp4(new File(app.getFilesDir(), name), 160, 120, 1000, false);
            click(editor, Fragment.class, R.id.rb_pip, R.id.btn_new_pip);
            ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
            shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(pip.getAbsolutePath()))));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        PipSortList layers = editor.getParamHandler().getPipList();
        assertEquals(2, layers.size());
        IPip top = layers.get(1);

        LevelFragment level = click(editor, LevelFragment.class, R.id.btn_pip_level);
        level.getView().findViewById(R.id.ivBottom).performClick();
        level.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(top, layers.get(0));
    }
    @Test
    public void personMattingOfAPictureGoesOnTheClip() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EditActivity editor = open(picture);
        MattingFragment matting = click(editor, MattingFragment.class, R.id.rb_edit, R.id.btn_keying, R.id.btn_matting);
        matting.getView().findViewById(R.id.btn_segment_person).performClick();
        matting.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AnalyzerManager.SEGMENT_PERSON, ((VideoOb) clip(editor).getTag()).getSegment());
    }
}
