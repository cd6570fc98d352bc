/*
 * Launches the AE trim through its static launch method for a 2 s template, using confirmTrim. It
 * then opens the started intent, confirms and reads the scene handed back. Both tests assert on
 * the trim stretch kept on the returned clip: 2 s at normal speed, and 4 s of source at double
 * speed.
 */
package com.dalrivio.lite.demo.ae;

import static org.junit.Assert.assertEquals;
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

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The AE template's fixed-length trim of a clip: confirming hands back the clip cut to the
 * template's length.
 */
@RunWith(RobolectricTestRunner.class)
public class AETrimMediaActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    /**
     * Runs before each test, so the SDK is initialised before any engine objects are built.
     */
    @Before
    public void initialize() {
        BaseSdkEntry.initialize(RuntimeEnvironment.getApplication(), "appKey", "appSecret", "keyId", "keySecret", (context, code) -> {
        });
    }

    @Test
    public void confirmHandsBackTheClipCutToTheTemplateLength() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 5000 ms clip, longer than the 2 s template, so the trim has to cut it.
        ShadowActivity shadow = confirmTrim(new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 5000, false).getAbsolutePath()));

        // Confirming sets an OK result.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The trimmed scene is handed back under the same key used for scenes going into tools.
        Scene trimmed = shadow.getResultIntent().getParcelableExtra("intent_extra_scene");
        MediaObject media = trimmed.getAllMedia().get(0);
        // Trim end minus start is the template's 2 s.
        assertEquals(2f, media.getTrimEnd() - media.getTrimStart(), 0.01f);
    }

    @Test
    public void confirmOnAClipAtDoubleSpeedKeepsTheSourceStretchThatPlaysTheTemplateLength() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaObject clip = new MediaObject(app, TestMedia.mp4(folder.newFile("clip.mp4"), 640, 360, 5000, false).getAbsolutePath());
        // At speed 2 every template second uses two source seconds.
        clip.setSpeed(2f);

        Scene trimmed = confirmTrim(clip).getResultIntent().getParcelableExtra("intent_extra_scene");
        MediaObject media = trimmed.getAllMedia().get(0);
        // 2 s of the template at double speed take 4 s of the source
        assertEquals(4f, media.getTrimEnd() - media.getTrimStart(), 0.01f);
    }

    /** Opens the AE trim on the clip for a 2 s template and confirms it. */
    private static ShadowActivity confirmTrim(MediaObject clip) {
        // The clip is wrapped in a one-item scene, the form launch takes.
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(clip);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // 2f is the template length in seconds that both tests check against.
        AETrimMediaActivity.launch(host, scene, 2f, 16 / 9f, 1);
        // The trim was started for a result by the host; its intent opens the activity.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        AETrimMediaActivity activity = Robolectric.buildActivity(AETrimMediaActivity.class, intent).setup().get();
        // Lets 500 ms of posted setup run, so the confirm tap finds the trim prepared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The right title-bar button confirms.
        activity.findViewById(R.id.btnRight).performClick();
        return shadowOf(activity);
    }
}
