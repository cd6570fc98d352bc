/*
 * Static client facade for the recorder. initialize sets up CaptureManager once and registers a
 * local receiver for "com.srsdk.ACTION_MSG". Each command method checks initialization, packs a
 * message type into an intent and starts RecSdkService. Replies come back through the anonymous
 * SdkMessageReceiver, which updates the static recording flag and forwards events to the single
 * RecordListener set by startRecord. NoticationReceiver reads the recording and paused flags, and
 * RecSdkService writes recording through setRecording.
 */
package com.sr.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnelin.api.CaptureManager;
import com.alvaza.models.MusicFilterType;
import com.alvaza.base.lib.utils.CoreUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ScreenRecorder {
    /**
     * Becomes true only after setup completes; below API 21 it stays false and every command
     * throws.
     */
    private static boolean initialized = false;

    private static Context appContext;
    /**
     * Set true by the begin message. It is cleared by any type 6 result, success or error, or by
     * RecSdkService through setRecording.
     */
    private static boolean recording = false;
    /**
     * Set when a pause or resume request is sent, not when the service confirms it, so a refused
     * pause still leaves this true.
     */
    private static boolean paused = false;

    /**
     * Only one listener is held, and each startRecord call replaces it.
     */
    private static RecordListener listener;

    public interface RecordListener {

        String getClipPath();

        void onRecordBegin();

        void onRecordStatus(int duration);

        void onError(int code, String msg);

        void onSuccess(ArrayList<String> paths);
    }

    private static final SdkMessageReceiver receiver = new SdkMessageReceiver() {

        @Override
        protected void onError(int code, String errorMsg) {
            // The flag is cleared before the listener runs, so isRecording() already reads false
            // inside onError.
            recording = false;
            if (null != listener) {
                listener.onError(code, errorMsg);
            }
        }

        @Override
        protected void onSuccess(ArrayList<String> paths) {
            recording = false;
            if (null != listener) {
                listener.onSuccess(paths);
            }
        }

        @Override
        protected void onRecordBegin() {
            recording = true;
            if (null != listener) listener.onRecordBegin();
        }

        @Override
        protected void onRecordStatus(int duration) {
            if (null != listener) listener.onRecordStatus(duration);
        }

        @Override
        protected void onShotSuccess(String shotPath, int action) {
            // Re-broadcasts the result locally with the path and the shot variant; this relies on
            // appContext set in initialize.
            Intent intent = new Intent("action_sr_shot_success");
            intent.putExtra("param_sr_path", shotPath);
            intent.putExtra("action_sr_shot_type", action);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }

        @Override
        protected void onShotFailed(String errorMsg) {
            // Screenshot failures are only logged and never reach the listener.
            Log.e("RecSdkManager", "onShotFailed: " + errorMsg);
        }

    };


    /**
     * Safe to call more than once: a later call returns the current state and ignores new keys.
     * The application context is stored so no caller's Activity is held.
     */
    public static boolean initialize(Context context, String appKey, String appSecret, String serialNo, boolean authNow) {
        if (!initialized) {
            if (!CoreUtils.hasL()) {
                Log.e("RecSdkManager", "initilize: Low API level, need 21+.");
            } else {
                appContext = context.getApplicationContext();
                CaptureManager.initilize(appContext, appKey, appSecret, serialNo, authNow);
                CoreUtils.init(appContext);

                LocalBroadcastManager.getInstance(appContext)
                        .registerReceiver(receiver, new IntentFilter("com.srsdk.ACTION_MSG"));

                initialized = true;
            }
        }
        return initialized;
    }



    /**
     * The listener is stored before the service is started, so callbacks from this run reach it.
     */
    public static void startRecord(Context context, RecSdkConfig captureInfo, RecordListener listener) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        ScreenRecorder.listener = listener;
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 2);
        intent.putExtra("intent_extra_rec_config", captureInfo);
        startServiceCompat(context, intent);
        paused = false;
    }



    public static void setMuted(Context context, boolean muted) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 10);
        intent.putExtra("intent_extra_rec_muted", muted ? 1 : 0);
        startServiceCompat(context, intent);
    }


    public static void setMusicFilter(Context context, MusicFilterType filterType) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 13);
        // With a null filterType the enum itself is sent as a Serializable; getIntExtra in the
        // service finds no int and yields its default of 0.
        intent.putExtra("intent_extra_rec_music_type", filterType != null ? (Serializable) Integer.valueOf(filterType.ordinal()) : (Serializable) MusicFilterType.MUSIC_FILTER_NORMAL);
        startServiceCompat(context, intent);
    }


    public static void setAudioSource(Context context, int audioSource) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 14);
        intent.putExtra("intent_extra_rec_audio_source", audioSource);
        startServiceCompat(context, intent);
    }


    /**
     * Screenshot variant 0; takeScreenshotAlt sends variant 1, and both reach ScreenshotTask
     * through the service.
     */
    public static void takeScreenshot(Context context, String shotPath) {
        sendShotRequest(context, shotPath, 0);
    }



    public static void takeScreenshotAlt(Context context,String shotPath) {
        sendShotRequest(context, shotPath, 1);
    }

    /**
     * Type 100 carries the variant and target path; the service asks for consent first when it has
     * no projection.
     */
    private static void sendShotRequest(Context context, String shotPath, int action) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 100);
        intent.putExtra("intent_action", action);
        intent.putExtra("param_shot_path", shotPath);
        startServiceCompat(context, intent);
    }


    /**
     * Type 3 stops with save; paused is reset locally at once.
     */
    public static void stopRecord(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 3);
        startServiceCompat(context, intent);
        paused = false;
    }



     /**
      * Type 7; the service answers -3 through type 6 if it cannot pause.
      */
     public static void pauseRecord(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 7);
        startServiceCompat(context, intent);
        paused = true;
    }


    /**
     * Type 8; the service answers -4 through type 6 if it cannot resume.
     */
    public static void resumeRecord(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Screen Record sdk not initialized!");
        }
        Intent intent = new Intent(context, RecSdkService.class);
        intent.putExtra("com.srsdk.messageType", 8);
        startServiceCompat(context, intent);
        paused = false;
    }

    public static boolean isRecording() {
        return recording;
    }

    /**
     * Package-private so RecSdkService can clear the flag directly when capture ends.
     */
    static void setRecording(boolean recording) {
        ScreenRecorder.recording = recording;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * On O and later, startForegroundService is used, and RecSdkService raises its foreground
     * notification from onCreate.
     */
    private static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Returns null when no listener has been set; the service's state listener asks for this path.
     */
    public static String getClipPath() {
        return null != listener ? listener.getClipPath() : null;
    }

}
