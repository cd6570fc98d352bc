/*
 * Starts and controls a ScreenRecorder after checking the API level and the AlvaZaAuth screen
 * capture state, and forwards recorder events to a StateListener. The static initilize prepares
 * native libraries, logging and authorization, and checkAppKey reports the authorization state.
 * start posts failures, and the recorder callbacks post their events, as messages to a Handler
 * created with this manager, so each StateListener call this class makes runs on that handler's
 * thread. Pause, resume, stop, mute and filter calls go to the current recorder and do nothing, or
 * return false, when there is none.
 */
package com.welnelin.api;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnelin.screen.RecordCallback;
import com.welnelin.screen.ScreenRecorder;
import com.welnelin.utils.NativeUtil;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MusicFilterType;

/**
 * Screen capture management class
 */
public class CaptureManager {
    public final static String TAG = "CaptureManager";

    private ScreenRecorder recorder;
    private StateListener stateListener;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, which
     * must have one.
     */
    private ListenerHandler handler = new ListenerHandler();
    private Context context;
    public final static String SR_AUTH_RESULT = "sr_auth_result";
    public final static String SR_AUTH_BUNDLE = "sr_auth_bundle";

    public static final int RESULT_AUTH_FAILED = -1;

    /**
     * @param context     全局context
     * @param openDebug   enable debug
     */
    public static void initilize(Context context, String key, String resolution, final String appSecret, boolean openDebug) {
        NativeUtil.loadNativeLibraries();
        LogUtil.enableDebug(openDebug);
        AlvaZaAuth.init(context, key, resolution, appSecret);
    }

    /**
     * Checks whether the screen capture feature is authorized
     */
    public static boolean checkAppKey(Context context) {
        // 0 means authorized; 1 and -1 log the expired or unavailable message and return false;
        // any other value returns true.
        int screenBaseState = AlvaZaAuth.enableScreenBase();
        if (screenBaseState == 0) {
            return true;
        } else if (screenBaseState == 1) {
            Log.e(TAG, "This feature has expired, please contact us!");
            return false;
        } else if (screenBaseState == -1) {
            Log.e(TAG, "This feature is not yet available!");
            return false;
        }
        return true;
    }

    public CaptureManager(Context context) {
        this.context = context;
    }

    /**
     * Starts Capture
     *
     * @param captureInfo   Capture params
     * @param stateListener Listener
     * @param projection    MediaProjection
     */
    public void start(CaptureInfo captureInfo, StateListener stateListener, MediaProjection projection) {
        // Stored before the checks because the failure messages below are delivered to this
        // listener.
        this.stateListener = stateListener;
        if (!CoreUtils.hasL()) {
            // Failures use what -11, with the error code in arg1 and the text in obj: -201 below
            // API 21, -100 when expired, -200 for any other nonzero auth state.
            handler.obtainMessage(-11, -201, 1, "Low API level, need 21+.").sendToTarget();
        } else if (AlvaZaAuth.enableScreenBase() != 0) {
            if (AlvaZaAuth.enableScreenBase() == 1) {
                handler.obtainMessage(-11, -100, 1, "This feature has expired, please contact us!").sendToTarget();
            } else {
                handler.obtainMessage(-11, -200, 1, "This feature is not yet available!").sendToTarget();
            }
        } else {
            startCapture(captureInfo, stateListener, projection);
        }
    }

    /**
     * 切换音频数据
     */
    public boolean swtichAudioSource(int audioSource) {
        // Acts only while a recorder exists and is recording, and only for the four CaptureInfo
        // audio constants; otherwise it returns false without touching the recorder.
        if (recorder != null && recorder.isRecording()) {
            if (audioSource == CaptureInfo.CAPTURE_AUDIO_NONE || audioSource == CaptureInfo.CAPTURE_AUDIO_MICROPHONE
                    || audioSource == CaptureInfo.CAPTURE_AUDIO_ALL || audioSource == CaptureInfo.CAPTURE_AUDIO_MICROPHONE_AND_ALL) {
                return recorder.switchAudioSource(audioSource);
            }
        }
        return false;
    }

    private void startCapture(CaptureInfo captureInfo, StateListener stateListener, MediaProjection projection) {
        this.stateListener = stateListener;
        // An existing recorder is reused and keeps the listener it was built with, while the
        // handler reports to the listener given most recently.
        if (recorder == null) {
            recorder = new ScreenRecorder(context, stateListener);
        }
        recorder.start(captureInfo, new RecordCallback() {
            @Override
            public void onPush() {
                // Dropping the recorder means later pause, stop or mute calls find none. Removing
                // any pending -9 first and then posting one a second later folds repeated calls
                // within that second into a single onPushFailed.
                recorder = null;
                handler.removeMessages(-9);
                handler.sendEmptyMessageDelayed(-9, 1000);
            }

            @Override
            public void onBegin() {
                handler.sendEmptyMessage(8);
            }

            @Override
            public void onGetRecordStatus(int status) {
                handler.obtainMessage(10, status, 0).sendToTarget();
            }
        }, projection);
    }

    /**
     * 设置声音mute
     */
    public void setAudioMute(boolean isMute) {
        if (null != recorder) {
            recorder.setAudioMute(isMute);
        }
    }

    /**
     * 设置音效类型
     *
     * @param filterType MusicFilterType
     */
    public void setMusicFilter(MusicFilterType filterType) {
        if (null != recorder) {
            recorder.setFilterType(filterType);
        }
    }

    /**
     * Stops recording
     */
    public void stop(boolean success, boolean cancel) {
        // With no recorder, as after onPush, this does nothing.
        if (recorder != null) {
            recorder.stop(success, cancel);
        }
    }

    /**
     * Pause recording
     */
    public boolean pause() {
        if (recorder != null) {
            return recorder.pause();
        }
        return false;
    }

    /**
     * Continue recording
     */
    public boolean continueCapture() {
        if (recorder != null) {
            return recorder.resume();
        }
        return false;
    }

    private class ListenerHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case -11:
                    stateListener.onFailed(msg.arg1, (String) msg.obj);
                    break;
                case -9:
                    stateListener.onPushFailed();
                    break;

                case 8:
                    stateListener.onRecordBegin();
                    break;
                case 10:
                    // Status updates are dropped if the recorder has gone or stopped by the time
                    // the message is handled.
                    if (recorder != null && recorder.isRecording()) {
                        stateListener.onGetRecordStatus(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "handleMessage: " + msg.what);
                    break;
            }
        }
    }
}
