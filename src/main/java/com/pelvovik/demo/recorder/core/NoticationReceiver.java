/*
 * Handles the stop button of the recording notification. createStopIntent builds a broadcast
 * PendingIntent aimed at this receiver with ACTION_SR_STOP, and onReceive turns that action into a
 * RecorderFacade.stopRecording call.
 */
package com.pelvovik.demo.recorder.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tradplus.ads.RecorderFacade;
import com.alvaza.base.lib.utils.LogUtil;

public class NoticationReceiver extends BroadcastReceiver {
    public NoticationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i(TAG, "onReceive: " + action +" >" + RecSdkManager.isRecording()+" >");
        // Any other action is only logged.
        if (ACTION_SR_STOP.equals(action)) {
            RecorderFacade.stopRecording(context);
        }
    }

    private static final String ACTION_SR_STOP = "action_sr_stop";

    private static final String TAG = "NoticationReceiver";

    public static PendingIntent createStopIntent(Context context) {
        Intent intent = new Intent(context, NoticationReceiver.class);
        intent.setAction(ACTION_SR_STOP);
        // The fixed request code 1 and fixed action make every call refer to the same
        // PendingIntent. On API 30 and above it is created mutable; below that,
        // FLAG_UPDATE_CURRENT refreshes an existing one.
        return PendingIntent.getBroadcast(context, 1, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
