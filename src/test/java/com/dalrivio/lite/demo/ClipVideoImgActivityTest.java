/*
 * Drives the trim tool under Robolectric with real MP4 files written to a temporary folder, then
 * reads what the tool passes back through setResult. Each test builds a Scene holding one
 * MediaObject and opens the activity with it under "intent_extra_scene". It drains the main looper
 * so work posted during setup runs, then clicks the confirm view. The second test first sends a
 * picked path back through the album's result before it confirms. The native library and the SDK
 * must be set up before any Scene or MediaObject is made.
 */
package com.dalrivio.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.TestMedia;
import com.dalrivio.publik.SelectMediaActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/**
 * The trim tool hands the video back with its kept span under "edit_result"; a video picked
 * through its Replace is the one it hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipVideoImgActivityTest {
    /**
     * Holds the generated clips. JUnit deletes it after each test, so every test writes its files
     * afresh and may reuse the name clip.mp4.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // Runs once for the class, before any test makes a Scene. The JVM maps the bare name to
        // the platform's library file on the library path.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void confirmHandsTheTrimmedVideoBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The status callback takes a context and a code and does nothing with them, so a code the
        // SDK reports through it is not checked here.
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        // A 640x360 clip of 4000 ms. The trim end asserted below, 4 s, is this length in seconds.
        String path = TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 4000, true).getAbsolutePath();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, path));
        Intent intent = new Intent(app, ClipVideoImgActivity.class).putExtra("intent_extra_scene", scene);

        ClipVideoImgActivity activity = Robolectric.buildActivity(ClipVideoImgActivity.class, intent).setup().get();
        // Idling after setup lets callbacks posted from onCreate and onResume run, so the click
        // reaches a prepared screen.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_b_sure).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent is the one the shadow recorded from setResult. The list is read under
        // the same key, "edit_result", that the tool writes.
        ArrayList<MediaObject> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("edit_result");
        assertEquals(1, result.size());
        assertEquals(path, result.get(0).getMediaPath());
        // nothing trimmed away: the whole 4 s are kept
        assertEquals(0f, result.get(0).getTrimStart(), 0.01f);
        assertEquals(4f, result.get(0).getTrimEnd(), 0.01f);
    }

    @Test
    public void replacedVideoIsTheOneHandedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseSdkEntry.initialize(app, "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 4000, true).getAbsolutePath()));
        // The replacement lasts 2000 ms, half the original. A trim end of 2 s can therefore only
        // come from the picked file and not from the first clip.
        String other = TestMedia.mp4(folder.newFile("other.mp4"), 640, 360, 2000, true).getAbsolutePath();
        ClipVideoImgActivity activity = Robolectric.buildActivity(ClipVideoImgActivity.class,
                new Intent(app, ClipVideoImgActivity.class).putExtra("intent_extra_scene", scene)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Replace opens the album (request 30); the video picked there comes back as its path
        activity.findViewById(R.id.btnRight).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(30, pick.requestCode);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(other);
        // Delivers the pick to onActivityResult with the request code that was recorded for
        // pick.intent, as the album would, with the path under "album_result".
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("album_result", picked));
        // Drains the work the result handler posted before confirming. Otherwise the confirm could
        // still see the first clip.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_b_sure).performClick();

        ArrayList<MediaObject> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("edit_result");
        assertEquals(other, result.get(0).getMediaPath());
        assertEquals(2f, result.get(0).getTrimEnd(), 0.01f);
    }
}
