package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.ui.ColorDragView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The clip panels, each opened from the editor's clip menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class ClipPanelsTest {

    private EditActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, true);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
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
    public void speedDraggedUpGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        SpeedFragment speed = click(editor, SpeedFragment.class, R.id.rb_edit, R.id.btn_speed, R.id.btn_speed_conventional);
        View ruler = speed.getView().findViewById(R.id.rs_speed);
        drag(ruler, ruler.getWidth() / 3f, ruler.getWidth() - 1);
        speed.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clip(editor).getSpeed() > 1.5f);
    }

    @Test
    public void volumeSetInItsPanelGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        VolumeFragment volume = click(editor, VolumeFragment.class, R.id.rb_edit, R.id.btn_volume, R.id.rl_volume);
        View bar = volume.getView().findViewById(R.id.sb_factor);
        drag(bar, bar.getWidth() / 2f, bar.getPaddingLeft());
        volume.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, clip(editor).getMixFactor());
    }

    @Test
    public void canvasColourTappedGoesOnTheScene() throws Exception {
        EditActivity editor = open();
        CanvasFragment canvas = click(editor, CanvasFragment.class, R.id.rb_edit, R.id.btn_background, R.id.btn_canvas_color);
        ColorDragView colours = canvas.getView().findViewById(R.id.color);
        // the strip laid out in its scroller
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a tap on the third swatch's middle (32 dp swatches 6 dp apart)
        float x = (2 * 38 + 17) * editor.getResources().getDisplayMetrics().density;
        drag(colours, x, x);
        assertEquals(colours.getColor(), editor.getSceneList().get(0).getBackgroundColor());
    }

    @Test
    public void gaussianBlurSetInItsPanelGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        BlurryFragment blurry = click(editor, BlurryFragment.class, R.id.rb_edit, R.id.btn_blurry);
        blurry.getView().findViewById(R.id.btn_gaussian).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View bar = blurry.getView().findViewById(R.id.sb_gaussian);
        drag(bar, bar.getPaddingLeft(), bar.getWidth() - bar.getPaddingRight());
        assertEquals(1f, clip(editor).getBlurConfig().getIntensity(), 0.01f);
    }

    @Test
    public void voiceEffectPickedGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        VoiceChangerFragment voice = click(editor, VoiceChangerFragment.class, R.id.rb_edit, R.id.btn_volume, R.id.btn_volume_voice);
        RecyclerView effects = voice.getView().findViewById(R.id.recyclerViewFilter);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_border).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MusicFilterType.MUSIC_FILTER_BOY, clip(editor).getMusicFilterType());
    }

    @Test
    public void squareCropGoesOnTheClip() throws Exception {
        EditActivity editor = open();
        click(editor, Fragment.class, R.id.rb_edit, R.id.btn_edit, R.id.btn_edit_crop);
        Intent opened = shadowOf(editor).getNextStartedActivityForResult().intent;
        CropRotateMirrorActivity crop = Robolectric.buildActivity(CropRotateMirrorActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.rbProportion1x1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        crop.findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(editor).receiveResult(opened, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        ShadowLooper.idleMainLooper();
        RectF rect = clip(editor).getClipRectF();
        assertEquals(rect.width(), rect.height(), 1f);
        assertTrue(rect.width() < 300);
    }
}
