/*
 * Turns taps on notification buttons into screen-recording commands. The three static factories
 * build broadcast PendingIntents that point back at this receiver, each with its own action string
 * and request code. onReceive maps the start and stop actions to SRUISdkEntry calls. It treats the
 * third action as a pause/resume toggle, choosing between the two from ScreenRecorder's static
 * recording and paused flags.
 */
package com.sr.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sr.uisdk.api.SRUISdkEntry;
import com.alvaza.base.lib.utils.LogUtil;

public class NoticationReceiver extends BroadcastReceiver {
    private static final String ACTION_START = "action_sr_start";
    private static final String ACTION_STOP = "action_sr_stop";
    private static final String ACTION_PAUSE = "action_sr_pause|continue";

    public static PendingIntent getStartPendingIntent(Context context) {
        Intent intent = new Intent(context, NoticationReceiver.class);
        intent.setAction(ACTION_START);
        // Request codes 0, 1 and 2 differ across the three factories. FLAG_UPDATE_CURRENT reuses a
        // matching PendingIntent and replaces its extras rather than creating a second one.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getStopPendingIntent(Context context) {
        Intent intent = new Intent(context, NoticationReceiver.class);
        intent.setAction(ACTION_STOP);
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getPausePendingIntent(Context context) {
        Intent intent = new Intent(context, NoticationReceiver.class);
        intent.setAction(ACTION_PAUSE);
        return PendingIntent.getBroadcast(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Actions other than the three constants fall through every branch and are ignored.
     */
    @Override
    public void onReceive(Context context1, Intent intent) {

        String action = intent.getAction();
        LogUtil.i("NoticationReceiver", "onReceive: " + action + " >" + ScreenRecorder.isRecording() + " >" + ScreenRecorder.isPaused());
        if (ACTION_START.equals(action)) {
            SRUISdkEntry.startScreenRecord(context1);
        } else if (ACTION_STOP.equals(action)) {
            SRUISdkEntry.stopRecording(context1);
        } else if (ACTION_PAUSE.equals(action)) {

            // The pause action is a toggle and does nothing unless ScreenRecorder reports
            // recording. For example, while recording with isPaused() false it pauses, and with
            // isPaused() true it resumes.
            if (ScreenRecorder.isRecording()) {
                if (!ScreenRecorder.isPaused()) {
                    SRUISdkEntry.pauseRecording(context1);
                } else {
                    SRUISdkEntry.resumeRecording(context1);
                }
            }
        }
    }
}
