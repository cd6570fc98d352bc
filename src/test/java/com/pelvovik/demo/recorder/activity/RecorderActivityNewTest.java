/*
 * Drives the recorder screen as SdkEntry.audioRecord opens it: the launcher only records the
 * intent, and the screen is built from it. The first test picks an effect and a noise level
 * through clicks and raw touches, passes the consent screen with a reply of OK, and reads the
 * picked config off the service intent. The second test sends the service's messages itself
 * through LocalBroadcastManager on com.audiosdk.ACTION_MSG, with the state under
 * com.audiosdk.messageType. It uses them to put the screen into recording and to end the recording
 * again.
 */
package com.pelvovik.demo.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.models.MusicFilterType;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.recorder.core.AudioRecordConfig;
import com.pelvovik.demo.recorder.core.RecSdkService;
import com.pelvovik.demo.recorder.core.activity.VerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The voice recorder as the launcher's tools page opens it: with the microphone and notifications
 * allowed, its record button asks for the capture consent (Android 14 and later) before recording;
 * given, the recording starts with the sound effect and noise suppression picked in their panels.
 * While the service reports a recording, the suspend button pauses it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderActivityNewTest {

    @Test
    public void recordStartsWithThePickedEffectAndNoiseSuppression() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so the record button goes straight to the consent
        // step.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // 9 and null are passed as they stand; the launcher's shadow keeps the started intent.
        SdkEntry.audioRecord(launcher, 9, null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();

        RecorderActivityNew activity = Robolectric.buildActivity(RecorderActivityNew.class, intent).setup().get();
        activity.findViewById(R.id.btnEffect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The effect list lives in the panel that btnEffect opened.
        RecyclerView effects = activity.findViewById(R.id.rv);
        // A RecyclerView creates no view holders until it is measured and laid out. Without this,
        // position 2 would give null.
        effects.measure(0, 0);
        effects.layout(0, 0, 1000, 200);
        // The click is on item_border of position 2, and the check below expects MUSIC_FILTER_GIRL
        // from it.
        effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_border).performClick();
        activity.findViewById(R.id.ivSure).performClick();
        activity.findViewById(R.id.btnNs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View noise = activity.findViewById(R.id.nsBar);
        // Exactly 1000 wide, so a touch at x 990 falls at the bar's right end.
        noise.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        noise.layout(0, 0, 1000, noise.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        // A down followed by an up 50 ms later at the same point is a tap. At 990 of 1000 it ends
        // at level 3, as checked below.
        noise.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 990, 10, 0));
        noise.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 990, 10, 0));
        ((View) noise.getParent()).findViewById(R.id.ivSure).performClick();
        // Record is tapped only after both panels were confirmed, so their picks are in the
        // config.
        activity.findViewById(R.id.btnAudioRecorder).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The record button does not start the service itself: it first starts VerifyActivity.
        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), consent.getComponent().getClassName());
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, consent).setup().get();
        // The consent screen asks for a result as it is set up, so its request is there right
        // after setup.
        Intent ask = shadowOf(verify).getNextStartedActivityForResult().intent;
        // An OK reply with a token of 1 counts as consent given, and only then is the service
        // started.
        shadowOf(verify).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("token", 1));
        // The service is started on the application, so it is read from the application's shadow.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RecSdkService.class.getName(), start.getComponent().getClassName());
        AudioRecordConfig config = (AudioRecordConfig) start.getSerializableExtra("intent_extra_rec_config");
        assertEquals(MusicFilterType.MUSIC_FILTER_GIRL, config.getMusicFilterType());
        assertEquals(3, config.getNsLevel());
    }

    @Test
    public void suspendPausesTheRunningRecording() {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.audioRecord(launcher, 9, null);
        ActivityController<RecorderActivityNew> screen =
                Robolectric.buildActivity(RecorderActivityNew.class, shadowOf(launcher).getNextStartedActivity()).setup();
        LocalBroadcastManager messages = LocalBroadcastManager.getInstance(app);
        // the service reports that the recording has started
        messages.sendBroadcastSync(new Intent("com.audiosdk.ACTION_MSG").putExtra("com.audiosdk.messageType", 9));
        try {
            // sendBroadcastSync has already delivered the started message on this thread, so the
            // screen is in its recording state for this click.
            screen.get().findViewById(R.id.btnAudioSuspend).performClick();
            Intent pause = shadowOf(app).getNextStartedService();
            assertNotNull(pause);
            assertEquals(RecSdkService.class.getName(), pause.getComponent().getClassName());
            // The pause is another RecSdkService start, with 7 under the message key.
            assertEquals(7, pause.getIntExtra("com.audiosdk.messageType", 0));
        } finally {
            // the service reports that the recording has ended with an error
            messages.sendBroadcastSync(new Intent("com.audiosdk.ACTION_MSG").putExtra("com.audiosdk.messageType", 6));
            // Destroyed after the ending message, so the screen is torn down out of its recording
            // state even when an assert failed.
            screen.destroy();
        }
    }
}
