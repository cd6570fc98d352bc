package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.alvaza.AlvaZa;
import com.dalrivio.lite.TestMedia;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** The editor's clip rules, through its menu: split at the playhead, undo, delete. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityRulesTest {
    private EditActivity editor;

    @Before
    public void openAClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        File video = TestMedia.mp4(new File(app.getFilesDir(), "rules.mp4"), 640, 360, 3000, true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.editMedia(host, new ArrayList<>(Collections.singletonList(video.getAbsolutePath())), 102);
        editor = Robolectric.buildActivity(EditActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        tap(R.id.rb_edit);
    }

    @Test
    public void aSplitAtThePlayheadMakesTwoClipsAndUndoJoinsThem() {
        editor.seekTo(1000);
        ShadowLooper.idleMainLooper();
        tap(R.id.btn_split);
        assertEquals(2, editor.sceneList.size());
        assertEquals(1000, editor.sceneList.get(0).getDuration() * 1000, 50);
        assertEquals(2000, editor.sceneList.get(1).getDuration() * 1000, 50);
        tap(R.id.btn_undo);
        assertEquals(1, editor.sceneList.size());
        assertEquals(3000, editor.sceneList.get(0).getDuration() * 1000, 50);
    }

    @Test
    public void aDeleteKeepsTheLastClip() throws Exception {
        editor.seekTo(1000);
        ShadowLooper.idleMainLooper();
        tap(R.id.btn_split);
        tap(R.id.btn_delete);
        assertEquals(1, editor.sceneList.size());
        tap(R.id.btn_delete);
        assertEquals(1, editor.sceneList.size());
        // the refusal's toast is posted from a pool thread
        String refused = editor.getString(R.string.error_delete_only);
        for (int i = 0; i < 1200 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}
