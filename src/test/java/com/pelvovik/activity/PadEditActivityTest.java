/*
 * Opens the tablet editor the way a picker would: PadEditActivity.startForEdit is called from a
 * plain activity, and the intent it starts is used to build the editor. The test waits, through
 * the inherited waitFor, until totalDuration is above zero, then clicks the full screen button and
 * checks that the full screen layout shows while the title bar is gone, and clicks that layout's
 * button to turn both back. The controller is finally taken through pause, stop and destroy so the
 * screen's teardown runs.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** The tablet editor, opened on a clip: its full screen button. */
@RunWith(RobolectricTestRunner.class)
public class PadEditActivityTest extends EditorPanelTest {

    @Test
    public void theFullScreenButtonShowsThePreviewAloneAndItsBarBringsTheEditorBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine is set up before any scene or media object is made.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // the tablet editor reads the project once the media permissions are there
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Scene scene = VirtualVideo.createScene();
        // One 2 s, 320 by 240 test video written into the app's files folder is the only clip of
        // the only scene.
        scene.addMedia(new MediaObject(TestMedia.mp4(new File(app.getFilesDir(), "pad.mp4"), 320, 240, 2000, false).getAbsolutePath()));
        ArrayList<Scene> scenes = new ArrayList<>();
        scenes.add(scene);
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // startForEdit starts an activity from the picker; getNextStartedActivity takes that
        // intent so the real editor can be built from it.
        PadEditActivity.startForEdit(picker, false, scenes, 1);
        ActivityController<PadEditActivity> controller = Robolectric.buildActivity(PadEditActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        PadEditActivity pad = controller.get();
        // the project is read on the draft thread, then the editor is built on the main one
        waitFor(() -> pad.totalDuration > 0);

        pad.findViewById(R.id.btnFullScreen).performClick();
        // Runs what the click posted to the main looper before the visibilities are read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, pad.findViewById(R.id.ll_full_screen).getVisibility());
        assertEquals(View.GONE, pad.findViewById(R.id.titlebar_layout).getVisibility());

        // btn_full is the button that brings the editor back from full screen, as the assertions
        // after it show.
        pad.findViewById(R.id.btn_full).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, pad.findViewById(R.id.ll_full_screen).getVisibility());
        assertEquals(View.VISIBLE, pad.findViewById(R.id.titlebar_layout).getVisibility());
        // closed, it lets go of the thumbnail cache it opened
        controller.pause().stop().destroy();
    }
}
