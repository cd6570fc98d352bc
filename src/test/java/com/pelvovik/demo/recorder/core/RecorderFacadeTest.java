/*
 * Walks RecorderFacade.startRecording through the consent screen that it opens. The test answers
 * that screen's own activity-for-result request by hand, first with a refusal and then with an OK.
 * The first test keeps one config and one listener for both tries. A refusal must leave a toast
 * and no service start. The OK must start RecSdkService with messageType 2. Building that service
 * must bring it to the foreground, while the listener never hears a start and no file is written.
 * The second test checks that the consent request still gets its reply after the screen is stopped
 * and restarted.
 */
package com.pelvovik.demo.recorder.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.core.activity.VerifyActivity;
import com.tradplus.ads.RecorderFacade;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The voice recorder's start asks for the capture consent first (Android 14 and later): refused,
 * nothing starts and a toast says so; given, the service goes to the foreground with its
 * notification and builds the recorder, whose licence check refuses, so no recording starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderFacadeTest {
    /**
     * The root folder holds voice.m4a, which must not exist at the end.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startGoesThroughConsentAndIsRefusedByTheLicence() {
        Application app = RuntimeEnvironment.getApplication();
        // The listener's callbacks; only the absence of "start" is checked.
        final List<String> events = new ArrayList<>();
        // The manager is initialized before the listener is set and before any start. It is
        // released at the test's end.
        RecSdkManager.initialize(app);
        RecorderFacade.setListener(new RecSdkManager.RecordListener() {
            @Override
            public void onRecordStart() {
                events.add("start");
            }

            @Override
            public void onRecordFailed(int errorCode, String errorMsg) {
                events.add("failed " + errorCode);
            }

            @Override
            public void onRecordEnd() {
                events.add("end");
            }

            // The audio data and status callbacks are left empty, as nothing here checks them.
            @Override
            public void onMICData(short[] data, int items) {
            }

            @Override
            public void onAppData(short[] data, int items) {
            }

            @Override
            public void onGetRecordStatus(int durationMs) {
            }
        });
        File out = new File(folder.getRoot(), "voice.m4a");
        AudioRecordConfig config = new AudioRecordConfig();
        // The output path is the only setting given; everything else keeps the config's defaults.
        config.setPath(out.getAbsolutePath());

        // consent refused: nothing is started
        RecorderFacade.startRecording(app, config);
        // startRecording opens VerifyActivity from the application context instead of starting the
        // service.
        Intent verify = shadowOf(app).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), verify.getComponent().getClassName());
        VerifyActivity consent = Robolectric.buildActivity(VerifyActivity.class, verify).setup().get();
        // The consent screen asks for its result as it starts, so the request is ready after
        // setup.
        Intent ask = shadowOf(consent).getNextStartedActivityForResult().intent;
        // A canceled result with no data is the refusal.
        shadowOf(consent).receiveResult(ask, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.vemultitrack_failed), ShadowToast.getTextOfLatestToast());
        // Null: nothing was started after the refusal.
        assertNull(shadowOf(app).getNextStartedService());

        // consent given: the service starts in the foreground, the licence refuses the recorder
        RecorderFacade.startRecording(app, config);
        verify = shadowOf(app).getNextStartedActivity();
        consent = Robolectric.buildActivity(VerifyActivity.class, verify).setup().get();
        ask = shadowOf(consent).getNextStartedActivityForResult().intent;
        Intent granted = new Intent().putExtra("token", 1);
        // An OK with a token of 1 in the data is the consent given.
        shadowOf(consent).receiveResult(ask, Activity.RESULT_OK, granted);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecSdkService.class.getName(), start.getComponent().getClassName());
        // The start intent carries 2 under the message key.
        assertEquals(2, start.getIntExtra("com.audiosdk.messageType", 0));

        // Runs onCreate and then onStartCommand with flags 0 and start id 1 on the intent the
        // facade sent.
        RecSdkService service = Robolectric.buildService(RecSdkService.class, start).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric sets this only when the service called startForeground.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The refused recorder leaves the manager not recording, the listener without a start and
        // no output file.
        assertFalse(RecSdkManager.isRecording());
        assertFalse(events.contains("start"));
        assertFalse(out.exists());
        // Releases what initialize set up, so the manager's state does not reach the next test.
        RecSdkManager.release(app);
    }

    @Test
    public void consentGivenAfterTheScreenWentOffStartsTheRecording() {
        Application app = RuntimeEnvironment.getApplication();
        AudioRecordConfig config = new AudioRecordConfig();
        config.setPath(new File(folder.getRoot(), "voice.m4a").getAbsolutePath());
        // No initialize or listener here: only the consent path up to the service start is
        // followed.
        RecorderFacade.startRecording(app, config);
        ActivityController<VerifyActivity> consent = Robolectric.buildActivity(VerifyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The request is read before the lifecycle changes, so the reply below answers the request
        // made on the first start.
        Intent ask = shadowOf(consent.get()).getNextStartedActivityForResult().intent;

        // the screen goes off and on again while the consent is asked, then it is given
        consent.pause().saveInstanceState(new Bundle()).stop().restart().start();
        // The controller keeps the same activity instance through stop and restart, so the result
        // reaches the screen that asked.
        shadowOf(consent.get()).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("token", 1));

        Intent start = shadowOf(app).getNextStartedService();
        // A start here shows that the pending consent survived the stop and restart.
        assertNotNull(start);
        assertEquals(2, start.getIntExtra("com.audiosdk.messageType", 0));
    }
}
