package com.pelvovik.fragment.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.BlendParameters;
import com.alvaza.models.MediaObject;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.ListSeekBar2View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The clip menu's tools no other test opens, each from the editor's own menu on a test-made video. */
@RunWith(RobolectricTestRunner.class)
public class ClipToolsTest extends EditorPanelTest {

    private EditActivity openOnVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return openEditor(TestMedia.mp4(new File(app.getFilesDir(), "clip.mp4"), 320, 240, 2000, false));
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void stabilizeHighAsksTheEngineAndTheLicenceRefuses() throws Exception {
        EditActivity editor = openOnVideo();
        ShakeFragment shake = click(editor, ShakeFragment.class, R.id.rb_edit, R.id.btn_shake);
        ListSeekBar2View grades = shake.getView().findViewById(R.id.lsb_shake);
        assertEquals(View.GONE, shake.getView().findViewById(R.id.mask).getVisibility());

        grades.layout(0, 0, 400, 40);

        // High: the clip has no shake data yet, so the engine's export makes it; the licence refuses that
        tap(grades, 400);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, grades.getIndex());
        assertNull(clip(editor).getShakeConfig());
    }

    @Test
    public void mixedModeScreenGoesOnThePictureInPicture() throws Exception {
        EditActivity editor = openOnVideo();
        File pip = TestMedia.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pip.mp4"), 160, 120, 1000, false);
        click(editor, Fragment.class, R.id.rb_pip, R.id.btn_new_pip);
        ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("album_result", new ArrayList<>(Collections.singletonList(pip.getAbsolutePath()))));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MediaObject layer = ((CollageInfo) editor.getParamHandler().getPipList().get(0)).getMediaObject();

        MixedModeFragment mixed = click(editor, MixedModeFragment.class, R.id.btn_pip_mixed);
        RecyclerView blends = laidOut(mixed.getView().findViewById(R.id.rv_data));
        // the second tile, after none (a tile is the list's width, so it is scrolled to)
        blends.scrollToPosition(1);
        laidOut(blends);
        blends.findViewHolderForAdapterPosition(1).itemView.performClick();
        mixed.getView().findViewById(R.id.btnSure).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(layer.getBlendParameters() instanceof BlendParameters.Screen);
        assertFalse(mixed.isVisible());
    }
}
