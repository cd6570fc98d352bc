/*
 * Obtains the system's screen-capture consent and hands the outcome to one caller-supplied
 * callback. start stores the callback statically and opens this activity. A fresh onCreate shows
 * the consent screen. onActivityResult passes the result extras on RESULT_OK or null otherwise,
 * then finishes, and onDestroy reports null if no result came. Both paths read and clear the
 * static callback before calling it, so a stored callback runs at most once.
 */
package com.pelvovik.demo.recorder.core.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.alvaza.base.lib.utils.LogUtil;

@TargetApi(21)
public class VerifyActivity extends Activity {

    /**
     * Request code for the consent screen; onActivityResult ignores results with any other code.
     */
    private static final int RECORDER_REQUEST_SCREEN = 1;

    /**
     * Only one request can be pending: a second start before the first ends replaces this
     * callback, and the replaced one is never called.
     */
    private static ResultCallback pendingCallback;

    /**
     * Set in onSaveInstanceState and cleared in onRestart. An instance being torn down for recreation then reports nothing
     * from onActivityResult or onDestroy.
     */
    private boolean recreating = false;

    private boolean resultReceived = false;

    /**
     * 启动 Activity，用于申请录屏授权并接收结果。
     *
     * @param context  上下文
     * @param callback 结果回调
     */
    public static void start(Context context, final ResultCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, VerifyActivity.class);
        // Needed because context may be a non-Activity context, and starting an activity from one
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 接收授权结果
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("VerifyActivity", "onActivityResult: " + requestCode + " " + resultCode + " nGiveUpEnableCheck:" + recreating
                + " " + this + " data:" + data);
        if (requestCode == RECORDER_REQUEST_SCREEN) {
            // Set even while recreating, so this instance's onDestroy does not also report a
            // cancellation.
            resultReceived = true;
            if (!recreating) {
                // Taken and cleared before the call so no later path can deliver the same callback
                // again.
                ResultCallback callback = pendingCallback;
                pendingCallback = null;
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    if (null != callback)
                        callback.onResult(bundle);
                } else {
                    if (null != callback)
                        callback.onResult(null);
                }
            }
            finish();
        }
    }


    /**
     * 创建 Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        resultReceived = false;
        LogUtil.i("VerifyActivity", "onCreate: " + this);
        // A recreated instance does not start a second consent request; only a fresh launch shows
        // the consent screen.
        if (null != savedInstanceState) {
            String data = savedInstanceState.getString("data_key");
            LogUtil.i("VerifyActivity", "onCreate:  " + data);
            return;
        }

        //  Request screen capture authorization from the system
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent PermissionIntent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(PermissionIntent, RECORDER_REQUEST_SCREEN);
    }

    /**
     * Activity 被销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("VerifyActivity", "onDestroy: " + recreating + " " + resultReceived + " " + this);
        // Reports a null result, the same as a cancel, when the activity ends for good without any
        // consent result.
        if (!recreating && !resultReceived) {
            ResultCallback callback = pendingCallback;
            pendingCallback = null;
            if (null != callback)
                callback.onResult(null);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        recreating = false;
    }

    /**
     * 系统当屏幕状态改变的时候，会重新创建当前 Activity，即调用 onSaveInstanceState 方法保存状态，并且在新屏幕上重新创建 Activity
     * 在屏幕旋转时可以做一下抑制处理
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("data_key", "rotate");
        recreating = true;
    }
}
