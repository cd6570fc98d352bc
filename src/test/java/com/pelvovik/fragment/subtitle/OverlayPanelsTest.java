package com.pelvovik.fragment.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The overlay panels, each opened from the editor's menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPanelsTest {

    @Test
    public void aTextTypedInTheTextPanelGoesIntoTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "overlay.mp4"), 320, 240, 2000, false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // the main menu's Text, then New text
        editor.findViewById(R.id.rb_text).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_new_text).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SubtitleNewFragment panel = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubtitleNewFragment) {
                panel = (SubtitleNewFragment) f;
            }
        }
        ((EditText) panel.getView().findViewById(R.id.subtitle_et)).setText("Hello");
        ShadowLooper.idleMainLooper();
        panel.getView().findViewById(R.id.subtitle_save).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        ArrayList<WordInfoExt> words = editor.getParamHandler().getWordExts();
        assertEquals(1, words.size());
        assertEquals("Hello", words.get(0).getCaption().getText());
    }

    @Test
    public void aPictureInPicturePickedInTheGalleryGoesIntoTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "main.mp4"), 320, 240, 2000, false);
        File pip = TestMedia.mp4(new File(app.getFilesDir(), "pip.mp4"), 160, 120, 1000, false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // the main menu's Picture in picture, then New: the gallery, whose pick is the overlay
        editor.findViewById(R.id.rb_pip).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_new_pip).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(609, gallery.requestCode);
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(pip.getAbsolutePath()))));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, editor.getParamHandler().getCollages().size());
        assertEquals(pip.getAbsolutePath(), editor.getParamHandler().getCollages().get(0).getMediaObject().getMediaPath());
    }
    @Test
    public void aStrokeDrawnInTheDoodlePanelGoesIntoTheProject() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // a phone's screen: the preview over the timeline and the panel
        RuntimeEnvironment.setQualifiers("w360dp-h800dp");
        File video = TestMedia.mp4(new File(app.getFilesDir(), "doodle.mp4"), 320, 240, 2000, false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // the main menu's Text, then Doodle: a stroke drawn on the panel's canvas over the preview
        editor.findViewById(R.id.rb_text).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_doodle).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FrameLayout container = editor.getContainer();
        View canvas = container.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 80, 0));
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof DoodleNewFragment) {
                f.getView().findViewById(R.id.btnSure).performClick();
            }
        }
        // the panel saves the doodle's icon in the background, then closes
        for (long end = System.currentTimeMillis() + 60000; container.getChildCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        ArrayList<DoodleInfo> doodles = editor.getParamHandler().getDoodles();
        assertEquals(1, doodles.size());
        assertNotNull(doodles.get(0).getIcon());
        assertTrue(editor.getParamHandler().getPipList().contains(doodles.get(0)));
        assertNotNull(doodles.get(0).getDoodle().getShownPicture());
    }
}
