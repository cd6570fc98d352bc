/*
 * Covers two paths of the screen recorder. The first starts the activity with overlay permission
 * granted and shows that the record button starts no service and no recording. The second calls
 * RecordHelper directly, then follows the started service, the VerifyActivity it launches, and a
 * cancelled consent result back into the service, expecting the refusal toast and no recording.
 */
package com.sr.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sr.core.RecSdkService;
import com.sr.core.activity.VerifyActivity;
import com.sr.uisdk.utils.RecordHelper;
import com.sr.uisdk.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The recorder's licence check refuses, so the record button starts nothing; behind the check, a
 * recording asks for the capture consent, and a refused consent ends it with the "not allowed"
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordActivityTest {

    @Test
    public void recordButtonIsRefusedByTheLicence() {
        // Overlay permission is granted, so an overlay check cannot be the reason nothing starts.
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        ScreenRecordActivity activity = Robolectric.buildActivity(ScreenRecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.startRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No started service and a still visible start layout show that nothing went past the
        // button.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(RecordHelper.getInstance().isRecording());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recStartLayout).getVisibility());
    }

    @Test
    public void refusedCaptureConsentEndsTheRecording() {
        Application app = RuntimeEnvironment.getApplication();
        // Free space is measured on the save folder's parent.
        ShadowStatFs.registerStats(new File(StorageHelper.getSaveDirectory()).getParent(), 1000000, 500000, 500000);
        RecordHelper helper = RecordHelper.getInstance();
        // startRecord with RecordHelper's own config should start RecSdkService, which is read
        // back from the shadow application.
        helper.startRecord(app, helper.createConfig(app, null));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecSdkService.class.getName(), start.getComponent().getClassName());

        // The service is built with the start intent and start id 1, as the system would deliver
        // it.
        RecSdkService service = Robolectric.buildService(RecSdkService.class, start).create().startCommand(0, 1).get();
        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());

        VerifyActivity consent = Robolectric.buildActivity(VerifyActivity.class, verify).setup().get();
        // VerifyActivity asks for consent with a start for result, and the shadow returns that
        // intent so the cancel can be aimed at it.
        Intent ask = shadowOf(consent).getNextStartedActivityForResult().intent;
        shadowOf(consent).receiveResult(ask, Activity.RESULT_CANCELED, null);
        // The cancelled result makes VerifyActivity start the service again. Robolectric does not
        // deliver that second intent to the built service by itself, so it is passed in by hand
        // with start id 2.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // The toast must read sr_auth_activity, and RecordHelper must no longer report recording.
        assertEquals(app.getString(R.string.sr_auth_activity), ShadowToast.getTextOfLatestToast());
        assertFalse(helper.isRecording());
    }
}
