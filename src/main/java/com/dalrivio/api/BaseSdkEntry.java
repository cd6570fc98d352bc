package com.dalrivio.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.AlvaZa;
import com.alvaza.exception.InitializeException;
import com.dalrivio.api.callback.ExportCallback;

import java.io.File;

/**
 * Entry of the SDK: its initialization, the configurations it runs with, and the calls that open
 * its screens from the host app.
 */
public class BaseSdkEntry {
    private static final String TAG = "BaseSdkEntry";
    /** Code handed to the callback when the engine refused to start. */
    public static final int ERROR_INITIALIZE = -1;

    private static SdkService sdkService;
    private static boolean initialized;
    private static ExportCallback exportCallback;
    private static String tencentSecretId;
    private static String tencentSecretKey;

    public static SdkService getSdkService() {
        if (sdkService == null) {
            sdkService = new SdkService();
        }
        return sdkService;
    }

    /**
     * @return true once initialize has started the engine
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Starts the engine with the app's key and secret. The callback hears 0 when the engine runs,
     * or {@link #ERROR_INITIALIZE} when it refused (bad key, no licence).
     */
    public static void initialize(Context context, String appKey, String appSecret, String accessKeyId,
                                  String accessKeySecret, ExportCallback callback) {
        exportCallback = callback;
        Context appContext = context.getApplicationContext();
        File projectDir = appContext.getExternalFilesDir("ve");
        if (projectDir == null) {
            projectDir = new File(appContext.getFilesDir(), "ve");
        }
        com.dalrivio.publik.utils.PathManager.initDirs(appContext, null);
        try {
            AlvaZa.initialize(appContext, projectDir.getAbsolutePath(), appKey, appSecret, false);
            initialized = AlvaZa.isInitialized();
        } catch (InitializeException e) {
            Log.e(TAG, "initialize: " + e.getMessage());
            initialized = false;
        }
        if (callback != null) {
            callback.onExport(context, initialized ? 0 : ERROR_INITIALIZE);
        }
    }

    /**
     * Keys of the speech recognition cloud.
     */
    public static void setTencentKey(String secretId, String secretKey) {
        tencentSecretId = secretId;
        tencentSecretKey = secretKey;
    }

    public static String getTencentSecretId() {
        return tencentSecretId;
    }

    public static String getTencentSecretKey() {
        return tencentSecretKey;
    }

    /**
     * Opens the camera; its result comes back to the activity with requestCode.
     */
    public static void record(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.dalrivio.camera.activity.RecorderActivity");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Lets an editor waiting on the host's own export guide go on exporting.
     *
     * @param isDraft     whether the editor works on a draft
     * @param requestCode request code of the editor's result
     */
    public static void onContinueExport(Context context, boolean isDraft, int requestCode) {
        Intent intent = new Intent("msg_export");
        intent.putExtra("msg_export_watermark", true);
        intent.putExtra("msg_export_config", false);
        intent.putExtra("msg_export_draft", isDraft);
        intent.putExtra("msg_export_request_code", requestCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
