package com.pelvovik.demo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.recorder.core.activity.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice recorder as the launcher's tools page opens it: with the microphone and notifications
 * allowed, its record button asks for the capture consent (Android 14 and later) before recording.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityNewTest {

    @Test
    public void recordAsksForTheCaptureConsent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.audioRecord(launcher, 9, null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();

        RecorderActivityNew activity = Robolectric.buildActivity(RecorderActivityNew.class, intent).setup().get();
        activity.findViewById(R.id.btnAudioRecorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), consent.getComponent().getClassName());
    }
}
