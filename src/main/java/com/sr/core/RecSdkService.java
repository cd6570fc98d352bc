/*
 * Foreground service that runs screen recording and screenshots for ScreenRecorder. Commands
 * arrive as start intents keyed by "com.srsdk.messageType". Results go out as local broadcasts on
 * "com.srsdk.ACTION_MSG", which SdkMessageReceiver decodes. When no MediaProjection exists yet,
 * the request is stored in pendingAction and VerifyActivity is launched. A later start intent
 * carrying "sr_auth_bundle" then builds the projection and replays the pending shot or capture.
 * CaptureManager reports back through stateListener, which updates the flags and the notification
 * and stops the service when recording ends or fails.
 */
package com.sr.core;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.core.activity.VerifyActivity;
import com.sr.uisdk.UiResourceIds;
import com.welnelin.api.CaptureInfo;
import com.welnelin.api.CaptureManager;
import com.alvaza.models.MusicFilterType;
import com.welnelin.api.StateListener;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.OSUtil;

import java.util.ArrayList;
import java.util.List;

public class RecSdkService extends Service {
    /**
     * 是否录屏中
     */
    private boolean recording;
    /**
     * Service-side pause state. It becomes true only after captureManager.pause() succeeds, and
     * releaseCapture clears it once stopped is set.
     */
    private boolean paused;
    /**
     * Set by stopRecording, and it gates whether releaseCapture also clears recording and paused.
     * It is cleared in onCreate and again before a pending capture is replayed.
     */
    private boolean stopped;
    /**
     * Makes registerService show the foreground notification once per service instance. onDestroy
     * resets it.
     */
    private boolean serviceStarted;

    /**
     * Remembers what to run once projection consent arrives: actionShot runs a screenshot and
     * actionRecord starts capture.
     */
    private int pendingAction = -1;
    /**
     * Capture settings kept by startCapture so they can be replayed after projection consent
     * arrives.
     */
    private CaptureInfo pendingCaptureInfo;
    /**
     * Last config received with message type 2. stopRecording drops it.
     */
    private RecSdkConfig config;
    private int recordStatus;//当前的录屏进度

    private final int actionShot = 1;
    private final int actionRecord = 2;
    private CaptureManager captureManager;
    /**
     * Null until a consent bundle arrives. Once set, it is shared by screenshots and capture, so
     * consent is asked for again only after onDestroy stops and clears it.
     */
    private MediaProjection mediaProjection;
    /**
     * Screenshot variant from ScreenRecorder (0 or 1), passed unchanged to ScreenshotTask.
     */
    private int shotAction = 0;
    private String shotPath;

    private StateListener stateListener = new StateListener() {

        // Time of the last notification refresh, used to throttle refreshes from the frequent
        // progress callbacks.
        private long lastStatusTime = 0;

        // Clears both the static and the service recording flags and stops the service. It then
        // broadcasts type 6 with result 0 and the output paths, which SdkMessageReceiver turns
        // into onSuccess.
        @Override
        public void onSuccess(List<String> outputs) {

            LogUtil.i("RecSdkService", "onSuccess: " + outputs);
            ScreenRecorder.setRecording(false);
            recording = false;
            stopSelf();
            LogUtil.i("RecSdkService", "onSuccess: >" + outputs);
            sendMessage(6, 0, new Extra("intent_extra_rec_save_file_list", outputs));
        }

        @Override
        public String getClipPath() {
            return ScreenRecorder.getClipPath();
        }

        // Clears the recording flags and stops the service without broadcasting any result.
        @Override
        public void onPushFailed() {
            Log.e("RecSdkService", "onPushFailed: " + this);
            recording = false;
            ScreenRecorder.setRecording(false);
            stopSelf();
        }

        @Override
        public void onRecordBegin() {
            // awaitingRecordBegin ensures the type 9 begin message is sent once per start;
            // startRecordByPath re-arms it before each recording.
            if (awaitingRecordBegin) {
                sendMessage(9, 0);
                awaitingRecordBegin = false;
            }
            updateNotification();
        }

        // Progress is dropped while paused or not recording, so neither the duration broadcast nor
        // the notification advances.
        @Override
        public void onGetRecordStatus(int progress) {

            if (paused || !recording) return;

            sendRecordDuration(progress);

            recordStatus = progress;
            //每隔600毫秒更新状态栏的进度
            if (System.currentTimeMillis() - lastStatusTime >= 10 * 60) {
                lastStatusTime = System.currentTimeMillis();
                updateNotification();
            }
        }

        // Releases capture without saving, then maps engine codes to client codes: -3 becomes -11,
        // -10 becomes -12, and -100, -200 or -201 become -9. Any other code becomes -1 with a
        // fixed message.
        @Override
        public void onFailed(int code, String msg) {
            Log.e("RecSdkService", "onFailed: " + code + " >" + msg);
            stopCaptureSafely(false);
            recording = false;
            if (-3 == code) {

                sendError(-11, msg);
            } else if (-10 == code) {

                sendError(-12, msg);
            } else if (-100 == code || -200 == code || -201 == code) {
                sendError(-9, msg);
            } else {

                sendError(-1, "未知错误，不能开始录制");
            }
            stopSelf();
        }
    };

    /**
     * Declared after the listener but read only from its callbacks. It starts true so the first
     * recording reports its begin.
     */
    private boolean awaitingRecordBegin = true;

    /**
     * Binding is not supported, so the service is used only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Calling registerService at creation raises the foreground notification before any command is
     * handled. This matters because ScreenRecorder starts the service with startForegroundService
     * on Android O and later.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        stopped = false;
        registerService();
    }

    /**
     * Every path returns START_NOT_STICKY, so the system does not restart the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // A consent bundle takes priority over any message type in the same intent.
        Bundle extras = intent.getBundleExtra("sr_auth_bundle");
        if (extras != null) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            try {
                Intent intentResult = new Intent();
                intentResult.putExtras(extras);
                // The bundle extras are copied into a new Intent and paired with RESULT_OK to
                // obtain the projection, after which the stored pending request is run.
                this.mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, intentResult);
                if (pendingAction == actionShot) {
                    takeShot();
                } else if (pendingAction == actionRecord) {
                    stopped = false;
                    startCaptureWithListener(pendingCaptureInfo, stateListener);
                }
            } catch (Exception e) {
                // The error is reported according to pendingAction. A capture failure sends a type
                // 6 error -1, and a screenshot failure sends type 12 with result -1.
                e.printStackTrace();
                if (pendingAction == actionRecord) {
                    stopCaptureSafely(false);
                    recording = false;
                    sendError(-1, e.getMessage());
                } else if (pendingAction == actionShot) {
                    sendMessage(12, -1, new Extra("result_msg", e.getMessage()));
                }
            }
            return START_NOT_STICKY;
        }
        // An "sr_auth_result" of -1 is handled as a refusal: the service reports -5, stops
        // recording with save, leaves the foreground and stops itself.
        int auth = intent.getIntExtra("sr_auth_result", 0);
        if (auth == -1) {
            sendError(-5, "not auth");
            stopRecording(true, false);
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        int messageType = intent.getIntExtra("com.srsdk.messageType", 0);

        // Type 14 switches the audio source, but only while recording. Otherwise the requested
        // source is just logged.
        if (messageType == 14) {
            int source = intent.getIntExtra("intent_extra_rec_audio_source", 0);
            if (recording) {

                boolean swtichAudioSource = captureManager.swtichAudioSource(source);
                Log.i("RecSdkService", "onStartCommand: " + (" swtich audio source ") + (swtichAudioSource ? " success" : " failed"));
            } else {
                Log.e("RecSdkService", "onStartCommand: " + source);
            }
        } else if (messageType == 13) {

            int type = intent.getIntExtra("intent_extra_rec_music_type", 0);
            if (captureManager != null) {
                // The index is range-checked against the enum length before conversion. For
                // example, with three filter values only 0, 1 and 2 are applied, and the check is
                // skipped when no capture manager exists.
                if (type >= 0 && type < MusicFilterType.values().length) {
                    captureManager.setMusicFilter(MusicFilterType.valueOf(type));
                }
            }
        } else if (messageType == 100) {
            // Screenshot request. The service stores the variant and path, shows the shot
            // notification and marks a pending shot. It then asks for consent when no projection
            // exists, or shoots immediately when one does.
            shotAction = intent.getIntExtra("intent_action", 0);
            shotPath = intent.getStringExtra("param_shot_path");

            ShotNotifier.getInstance().show(this, UiResourceIds.Ids.sr_notification_shot_info);
            //本次任务
            pendingAction = actionShot;
            if (mediaProjection == null) {
                launchVerify(this);
            } else {
                takeShot();
            }
        } else if (messageType == 2) {
            // Type 2 starts recording with the config sent by ScreenRecorder.startRecord.
            this.config = intent.getParcelableExtra("intent_extra_rec_config");
            startRecordByPath(config.getVideoPath());
        } else if (messageType == 3) {
            // Type 3 stops recording and asks the capture manager to save the file.
            stopRecording(true, false);
        } else if (messageType == 11 || messageType == 1) {

        } else if (messageType == 7) {
            // Pause applies only while recording and not paused. On a failed or refused pause,
            // type 6 is sent with -3. SdkMessageReceiver treats that as an error, so
            // ScreenRecorder clears its recording flag.
            if (recording && !paused) {
                if (captureManager.pause()) {
                    paused = true;
                } else {
                    paused = false;
                    sendMessage(6, -3);
                }
            } else {
                sendMessage(6, -3);
            }
            updateNotification();
        } else if (messageType == 8) {
            // Resume mirrors pause: it applies only while recording and paused, and sends type 6
            // with -4 otherwise.
            if (recording && paused) {
                if (captureManager.continueCapture()) {
                    paused = false;
                } else {
                    sendMessage(6, -4);
                }
            } else {
                sendMessage(6, -4);
            }
            updateNotification();
        } else if (messageType == 10) {
            // A value of 1 mutes and any other value unmutes; the request is ignored when no
            // capture manager exists.
            int muted = intent.getIntExtra("intent_extra_rec_muted", 0);

            if (null != captureManager)
                captureManager.setAudioMute(muted == 1);
        }

        return Service.START_NOT_STICKY;
    }

    private void updateNotification() {
        RecordNotifier.getInstance().show(this, recordStatus);
    }

    /**
     * Re-arms the begin flag before starting. An empty path is reported as error -1 without
     * touching capture.
     */
    private void startRecordByPath(String path) {
        awaitingRecordBegin = true;
        if (!TextUtils.isEmpty(path)) {

            startCapture(config.getCaptureInfo());
        } else {
            sendError(-1, "path is null");
        }
    }


    private void launchVerify(Context context) {
        Intent verifyIntent = new Intent(context, VerifyActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        verifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(verifyIntent);
    }

    /**
     * Sends a type 6 result carrying the error code, with the text attached only when it is
     * non-empty.
     */
    private void sendError(int type, String error) {
        if (!TextUtils.isEmpty(error)) {
            sendMessage(6, type, new Extra("result_msg", error));
        } else {
            sendMessage(6, type);
        }
    }

    private void stopRecording(boolean savaFile, boolean appForeground) {
        // stopped must be set before releaseCapture so that it also clears recording and paused.
        stopped = true;
        config = null;
        releaseCapture(savaFile, appForeground);
    }

    private void registerService() {
        if (!serviceStarted) {
            RecordNotifier.getInstance().showForeground(this, 0);
            serviceStarted = true;
        }
    }

    /**
     * Sends -2 and returns when a recording is already active. The capture manager is created
     * lazily here.
     */
    private void startCapture(CaptureInfo info) {
        //录屏前先注册服务
        registerService();

        if (recording) {
            sendMessage(6, -2);
            return;
        }


        if (captureManager == null) {
            captureManager = new CaptureManager(this);
        }

        this.pendingCaptureInfo = info;

        if (mediaProjection == null) {

            pendingAction = actionRecord;
            launchVerify(this);
        } else {

            startCaptureWithListener(info, stateListener);
        }

        // recording is set even while waiting for consent, so a second start request during that
        // wait gets -2.
        recording = true;
    }

    /**
     * Does not set stopped, so recording and paused are left to the caller. onFailed and the
     * consent failure path clear recording themselves.
     */
    private void stopCaptureSafely(boolean cache) {
        releaseCapture(cache, false);
    }

    @Override
    public void onDestroy() {
        Log.i("RecSdkService", "onDestroy: " + RecSdkService.this);
        // Stops without saving, leaves the foreground, cancels both notifications and stops the
        // projection, so the next instance must obtain consent again.
        stopRecording(false, false);
        stopForeground(true);
        serviceStarted = false;
        RecordNotifier.getInstance().cancel(this);
        ShotNotifier.getInstance().cancel(this);
        if (this.mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // On task removal, a recording stops and saves only when one of these OSUtil checks
        // matches, and otherwise continues. When nothing is recording, the service stops.
        boolean tryFix = OSUtil.is360() || OSUtil.isEmui() || OSUtil.isMiui()
                || OSUtil.isSmartisan() || OSUtil.isFlyme() || OSUtil.isOppo() || OSUtil.isVivo();
        Log.e("RecSdkService", "onTaskRemoved: " + RecSdkService.this + " >" + rootIntent + " >" + recording + " >" + tryFix);

        if (recording) {
            if (tryFix) {

                // The second flag is passed to captureManager.stop as its second argument.
                stopRecording(true, true);
            }
        } else {

            stopSelf();
        }
        super.onTaskRemoved(rootIntent);
    }


    private void startCaptureWithListener(CaptureInfo captureInfo, StateListener stateListener) {
        captureManager.start(captureInfo, stateListener, mediaProjection);
    }

    /**
     * The manager is stopped and dropped, so the next startCapture builds a fresh one.
     */
    private void releaseCapture(boolean savaFile, boolean stopFromUser) {
        if (captureManager != null) {
            captureManager.stop(savaFile, stopFromUser);
            captureManager = null;
        }
        if (stopped) {
            recording = false;
            paused = false;
        }
    }

    ///////////////////////     消息通信       /////////////////////////////////
    void sendMessage(int type, int result, Extra... extras) {
        // Sends a local broadcast, which only receivers in this process see. String values go in
        // as strings and List values as string array lists. A value of any other type is skipped.
        Intent intent = new Intent("com.srsdk.ACTION_MSG");
        intent.putExtra("com.srsdk.messageType", type);
        intent.putExtra("result", result);
        if (null != extras && extras.length > 0) {
            for (Extra extra : extras) {
                if (extra.value instanceof String) {
                    intent.putExtra(extra.key, (String) extra.value);
                } else if (extra.value instanceof List) {

                    intent.putStringArrayListExtra(extra.key, (ArrayList<String>) extra.value);
                }
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendRecordDuration(int duration) {
        // Type 11 carries elapsed progress, which SdkMessageReceiver forwards as onRecordStatus.
        Intent intent = new Intent("com.srsdk.ACTION_MSG");
        intent.putExtra("com.srsdk.messageType", 11);
        intent.putExtra("intent_extra_record_duration", duration);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void takeShot() {
        // A new ScreenshotTask is created for each shot, all sharing the service's projection.
        ScreenshotTask shotTask = new ScreenshotTask(this);

        shotTask.capture(mediaProjection, shotPath, shotAction);
    }

    /**
     * Key/value pair for sendMessage. The constructors allow only String or List<String>, the two
     * types sendMessage knows how to store.
     */
    static class Extra {

        public String key;

        public Object value;

        public Extra(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public Extra(String key, List<String> value) {
            this.key = key;
            this.value = value;
        }
    }
}
