/*
 * Builds the live room's preview screen on a real MP4 written into a temporary folder and clicks
 * Edit. The engine library is loaded once for the class, and AlvaZa is initialized before the
 * screen is built. The screen is opened through its own createIntent. The result is then read back
 * through Robolectric's shadow of the finished screen.
 */
package com.pelvovik.demo.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideoTest;
import com.pelvovik.R;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The live room's recording preview on a recording the test writes: Edit hands the recording back
 * to the live room for the editor (89).
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * A fresh folder for each test, and the written MP4 goes with it when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        // The native library must be loaded before any AlvaZa call in the test. Without it, the
        // first native call throws UnsatisfiedLinkError.
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void editReturnsTheRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The engine gets its work folder "ve" under the app's external files folder, and this
        // must run before the screen is built.
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        // The size and the last argument are passed as they stand; the file is returned so its
        // path can be handed over and compared.
        File video = VirtualVideoTest.writeMp4(folder.newFile("live.mp4"), 640, 360, 3000);
        // A plain host activity exists only so createIntent has an Activity to build the intent
        // from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = PreviewActivity.createIntent(host, video.getAbsolutePath());

        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // Drains work that the screen posted to the main looper during setup, so the screen has
        // settled before the click.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must still be open before the click, so the finishing checked afterwards
        // comes from Edit and not from setup.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_edit).performClick();

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // getIntExtra falls back to 0 when "value" is missing, so 89 proves the screen put it
        // there.
        assertEquals(89, shadow.getResultIntent().getIntExtra("value", 0));
        assertEquals(video.getAbsolutePath(), shadow.getResultIntent().getStringExtra("intent_key_video_path"));
    }
}
