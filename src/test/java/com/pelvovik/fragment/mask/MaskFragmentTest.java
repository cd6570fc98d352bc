package com.pelvovik.fragment.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.ui.mask.MaskView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MaskFragmentTest {

    @Test
    public void aShapePickedInTheEditorsMaskPanelGoesOnTheClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "mask.mp4"), 320, 240, 2000, false);
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(video.getAbsolutePath()));
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        AbstractEditActivity.startEdit(picker, new ArrayList<>(Collections.singletonList(scene)), null, 1);
        Intent opened = shadowOf(picker).getNextStartedActivity();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();

        // the main menu's Edit (the clip menu), its Mask, then the circle (the fourth type)
        editor.findViewById(R.id.rb_edit).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.btn_mask).performClick();
        ShadowLooper.idleMainLooper();
        MaskFragment mask = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof MaskFragment) {
                mask = (MaskFragment) f;
            }
        }
        RecyclerView types = mask.getView().findViewById(R.id.mask_type);
        types.scrollToPosition(3);
        ShadowLooper.idleMainLooper();
        types.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_image).performClick();
        ShadowLooper.idleMainLooper();

        MaskObject clipMask = ((MediaObject) editor.getSceneList().get(0).getAllMedia().get(0)).getMaskObject();
        assertEquals("Circle", clipMask.getName());

        // a drag of the circle to the right over the preview moves the clip's mask to the right
        MaskView view = find(editor.getWindow().getDecorView());
        float x = clipMask.getCenter().x;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 10 + 40, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 10 + 40, 10, 0));
        assertTrue(clipMask.getCenter().x > x);
    }

    private static MaskView find(View view) {
        if (view instanceof MaskView) {
            return (MaskView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MaskView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
