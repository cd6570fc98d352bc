package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alvaza.AlvaZa;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.fragment.cover.CoverRootFragment;
import com.pelvovik.fragment.edit.EditorPanelTest;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

    @Test
    public void aDraftOpensInTheCoverEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine is set up before the draft is made, because the draft is built from an
        // encoded clip.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // A 320x240, 2000 ms clip saved as a draft; its id is all that the cover screen is handed.
        ShortVideoInfoImp draft = EditorPanelTest.savedDraft(TestMedia.mp4(new File(app.getFilesDir(), "cover.mp4"), 320, 240, 2000, false));
        int id = draft.getId();
        try {
            // As the editor's cover button opens it (EditorCallbacks.onEditCover).
            Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
            CoverActivity.start(editor, id, 16 / 9f, null, 615);
            Intent opened = shadowOf(editor).getNextStartedActivity();
            ActivityController<CoverActivity> screen = Robolectric.buildActivity(CoverActivity.class, opened).setup();
            CoverActivity activity = screen.get();
            // Runs the work posted during setup, such as fragment transactions, before the checks.
            ShadowLooper.idleMainLooper();
            assertFalse(activity.isFinishing());
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof CoverRootFragment);
            // Back with nothing open leaves without a cover.
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            // left before its menu's timeline refresh (100 ms after the menu's view is made): the refresh does nothing
            screen.pause().stop().destroy();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        } finally {
            DraftManager.getInstance().delete(id);
            draft.deleteData();
        }
    }
}
