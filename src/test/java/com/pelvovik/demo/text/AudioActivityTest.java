package com.pelvovik.demo.text;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvaza.AlvaZa;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Text animation -> record, opened as the launcher opens it: in the recording mode a take is
 * recorded and paused, and OK runs the speech recognition on it, whose sound export the licence
 * check refuses, so the screen tells the recognition failed and stays.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    @BeforeClass
    public static void loadEngine() {
        System.loadLibrary("AlvaZa");
    }

    @Test
    public void aRecordedTakeGoesToRecognition() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, new File(app.getExternalFilesDir(null), "ve").getAbsolutePath(), "appKey", "appSecret", false);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.textRecord(launcher, 7);
        Intent intent = shadowOf(launcher).getNextStartedActivity();

        ActivityController<AudioActivity> controller = Robolectric.buildActivity(AudioActivity.class, intent).setup();
        AudioActivity activity = controller.get();
        activity.findViewById(R.id.tvAudioType).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ivRecord).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.ivRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSure).getVisibility());

        activity.findViewById(R.id.ivSure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the sound's export may end on the engine's export thread
        for (int i = 0; i < 3000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(app.getString(R.string.auto_recognition_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.isFinishing());
    }
}
