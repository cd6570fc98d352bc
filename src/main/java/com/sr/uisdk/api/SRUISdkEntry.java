/*
 * Static entry point for the screen-recording UI layer. `initialize` must run first. It opens the
 * preferences, handles any video paths left from a recording that ended abnormally, loads
 * settings, initializes the core recorder and resolves the record path and storage root. Every
 * start-recording call passes through `isUnavailable`, which reads the `initialized` flag set
 * here. Pause and resume update `RecordController` and then post a local broadcast. Camera
 * toggling and activity launches are driven from the `RecordFlags` state and device and permission
 * checks.
 */
package com.sr.uisdk.api;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sr.core.RecSdkConfig;
import com.sr.core.ScreenRecorder;
import com.sr.uisdk.R;
import com.sr.uisdk.ScreenRecordActivity;
import com.sr.uisdk.camera.FloatCameraWindow;
import com.sr.uisdk.utils.MediaUtils;
import com.sr.uisdk.utils.RecordController;
import com.sr.uisdk.utils.RecordFlags;
import com.sr.uisdk.utils.RecordHelper;
import com.sr.uisdk.utils.RecordSettings;
import com.sr.uisdk.utils.StorageHelper;
import com.sr.uisdk.utils.DeviceCompat.BackgroundPermissionChecker;
import com.sr.uisdk.utils.DeviceCompat.CameraOverlayController;
import com.sr.uisdk.utils.DeviceCompat.OsVersionChecker;
import com.welnelin.api.CaptureManager;
import com.alvaza.base.lib.utils.OSUtil;

import java.io.File;
import java.util.List;

/**
 * 视频录制
 * 本类为所有接口的入口
 */
public class SRUISdkEntry {
    /**
     * Holds the result of `ScreenRecorder.initialize` and is set only in `initialize`. While it is
     * false, `isUnavailable` rejects every recording start.
     */
    private static boolean initialized = false;
    /**
     * 存放目录
     */
    private static String recordPath;

    /**
     * Stays null until `initialize` runs. Until then `saveRecordingList` writes nothing.
     */
    private static SharedPreferences preferences;

    /**
     * 处理录制异常退出的文件
     *
     * @param listStr 列表字符串
     */
    private static void deleteRecordingPaths(Context context, String listStr) {
        // A null or empty string does nothing. A string without '*' is one path and is passed
        // whole; otherwise it is split. For example, "a.mp4*b.mp4" gives two `updateMediaRecord`
        // calls.
        if (!TextUtils.isEmpty(listStr)) {
            if (listStr.contains("*")) {
                // `String.split` takes a regex, so the '*' separator must be escaped.
                String[] array = listStr.split("\\*");
                if (array != null) {
                    for (String path : array) {
                        MediaUtils.updateMediaRecord(context, path);
                    }
                }
            } else {
                MediaUtils.updateMediaRecord(context, listStr);
            }
        }
    }

    /**
     * 保存本次录制视频的路径，以便异常退出后下次初始化时处理
     */
    public static void saveRecordingList(List<String> list) {
        // Before `initialize` the preferences are null and the list is not saved.
        if (preferences != null) {
            String listStr = "";
            // A null or empty list stores "", which `initialize` treats as nothing pending. This
            // is how `initialize` clears the key.
            if (list != null && list.size() > 0) {
                int size = list.size();
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    // The separator goes only between items: ["a","b","c"] becomes "a*b*c", the
                    // form `deleteRecordingPaths` splits.
                    if (i != size - 1) {
                        buffer.append(list.get(i) + "*");
                    } else {
                        buffer.append(list.get(i));
                    }
                }
                listStr = buffer.toString();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("_recording_list", listStr);
            // `apply` updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }

    /**
     * 初始化
     *
     * @param context    上下文
     * @param appId      申请到的AppId
     * @param appKey     申请到的AppKey
     * @param licenseKey 申请到的证书
     */
    public static void initialize(Context context, String appId, String appKey, String licenseKey, String rootPath, String recordPath, boolean isInternational) {
        // The application context is used for the statically held preferences, the settings and
        // the recorder.
        Context appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("sr_config", Context.MODE_PRIVATE);
        // Leftover paths are handled first and then cleared with `saveRecordingList(null)`, so the
        // same paths are not processed again on the next `initialize`.
        String listStr = preferences.getString("_recording_list", "");
        if (!TextUtils.isEmpty(listStr)) {
            deleteRecordingPaths(context, listStr);
            saveRecordingList(null);
        }
        RecordSettings.load(appContext);
        // A false result leaves `initialized` false, so later record calls log an error and do
        // nothing.
        initialized = ScreenRecorder.initialize(appContext, appId, appKey, licenseKey, isInternational);
        // When no record path is given, it defaults to the relative path "DCIM/sr".
        if (!TextUtils.isEmpty(recordPath)) {
            SRUISdkEntry.recordPath = recordPath;
        } else {
            SRUISdkEntry.recordPath = Environment.DIRECTORY_DCIM + "/sr";
        }
        // An empty root becomes the app's external files "sr" directory. On Android Q and above, a
        // custom root is kept only if it starts with the parent of the external cache dir or of
        // the internal cache dir; otherwise it falls back to that default and logs a warning.
        // Below Q any custom root is kept.
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = context.getExternalFilesDir("sr").getPath();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String externalCacheParent = context.getExternalCacheDir().getParent();
                String cacheParent = context.getCacheDir().getParent();
                if (!rootPath.startsWith(externalCacheParent) && !rootPath.startsWith(cacheParent)) {
                    rootPath = context.getExternalFilesDir("sr").getPath();
                    Log.w("SdkEntry", "initialize:  customRootPath error !   Set to ：" + rootPath);
                }
            }
        }
        // The storage helper receives the final resolved root.
        StorageHelper.setSaveDirectory(rootPath);
    }

    public static String getRecordPath() {
        return recordPath;
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 返回录制视频的缓存目录
     */
    public static File getRecordCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * 启动录屏界面
     */
    public static void startRecordActivity(Context context) {
        Intent intent = new Intent(context, ScreenRecordActivity.class);
        // The launch goes through `startActivitySafely` for its background-start checks.
        startActivitySafely(context, intent);
    }

    private static void startActivitySafely(Context context, Intent intent) {
        // On MIUI from M up, the launch needs the background-start permission checked by
        // `CameraOverlayController`. Without it only a toast is shown and nothing starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && OSUtil.isMiui()) {  //miui平台需特殊处理
            if (!CameraOverlayController.checkBackgroundPermission(context)) {
                Toast.makeText(context, R.string.sr_no_bg_start_permission, Toast.LENGTH_SHORT).show();
            } else {
                boolean sent = false;
                try {
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Up to 10 running tasks are scanned. The first whose base activity belongs to
                    // this package is moved to the front with home, and the intent is sent with
                    // NEW_TASK and EXCLUDE_FROM_RECENTS.
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(10);
                    if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                        String pkgName = context.getPackageName();
                        for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
                            ComponentName baseActivity = info.baseActivity;
                            String baseName = baseActivity.getPackageName();
                            if (baseName.equals(pkgName)) {
                                activityManager.moveTaskToFront(info.id, ActivityManager.MOVE_TASK_WITH_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                sendPendingActivity(context, intent);
                                sent = true;
                                break;
                            }
                        }
                    }

                    // With no matching task, the intent is sent without those flags being set
                    // here. Any exception in the lookup also falls back to sending it.
                    if (!sent) {
                        sendPendingActivity(context, intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendPendingActivity(context, intent);
                }
            }
        } else {
            // On other devices, Android Q and above needs background starts allowed. Otherwise
            // only a toast is shown.
            if (OsVersionChecker.isAndroidQOrAbove() && !BackgroundPermissionChecker.isBackgroundStartAllowed(context)) {
                Toast.makeText(context, R.string.sr_no_bg_start_permission, Toast.LENGTH_SHORT).show();
            } else {
                sendPendingActivity(context, intent);
            }
        }
    }

    private static void sendPendingActivity(Context context, Intent intent) {
        try {
            // Request code 1 with FLAG_UPDATE_CURRENT makes repeated launches reuse one
            // `PendingIntent`, and its extras are replaced each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            // If sending the `PendingIntent` fails, the activity is started directly. NEW_TASK is
            // needed there when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 打开/关闭摄像头
     */
    public static void openCamera(Context context) {
        // Toggles the camera. While it is preparing, the call is ignored; while it is showing, it
        // is hidden; otherwise the permission is checked and then `start` and `show` run. `start`
        // must come first because it sets up the window manager and layout params that `show`
        // uses.
        if (RecordFlags.getInstance().isCameraPreparing()) {
            Log.w("SdkEntry", "onCamera: camera is prepareing ... ");
            return;
        }
        if (RecordFlags.getInstance().isCameraShowing()) {
            FloatCameraWindow.getInstance().hide();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkCameraPermission = context.checkSelfPermission(Manifest.permission.CAMERA);
                if (checkCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, R.string.permission_camera_error, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            FloatCameraWindow.getInstance().start(context);
            FloatCameraWindow.getInstance().show();
        }
    }

    /**
     * 开始录制视频
     *
     * @param context 上下文
     */
    public static void startScreenRecord(Context context) {
        startScreenRecordWithArea(context, null);
    }

    /**
     * 开始录制视频
     *
     * @param context 上下文
     * @param area    录制区域
     */
    public static void startScreenRecordWithArea(Context context, RectF area) {
        // Recording proceeds only if the SDK is initialized and the app key check passes. Below
        // Lollipop nothing happens.
        if (!isUnavailable(context)) {  //无权限/未初始化等
            if (isLollipopOrAbove()) {
                RecSdkConfig config = buildRecSdkConfig(context, area);  //构建配置
                RecordHelper.getInstance().startRecord(context, config);
            }
        }
    }

    /**
     * The area may be null, as `startScreenRecord` passes it.
     */
    private static RecSdkConfig buildRecSdkConfig(Context context, RectF area) {
        return RecordHelper.getInstance().createConfig(context, area);
    }

    /**
     * 停止录制视频
     *
     * @param context 上下文
     */
    public static void stopRecording(Context context) {
        // Calling this when not recording does nothing.
        if (ScreenRecorder.isRecording()) {
            ScreenRecorder.stopRecord(context);
        }
    }

    /**
     * Despite its name, this reports whether a recording is currently active.
     */
    public static boolean isRecordEnabled() {
        return ScreenRecorder.isRecording();
    }

    /**
     * 暂停录制视频
     *
     * @param context 上下文
     */
    public static void pauseRecording(Context context) {
        // Only `isRecording` is checked here, not the paused state.
        if (ScreenRecorder.isRecording()) {
            ScreenRecorder.pauseRecord(context);
            RecordController.getInstance().setPaused(true);
            postPauseBroadcast(context);
        }
    }

    /**
     * 恢复录制视频
     *
     * @param context 上下文
     */
    public static void resumeRecording(Context context) {
        // Resume requires both an active recording and a paused state.
        if (ScreenRecorder.isRecording() && ScreenRecorder.isPaused()) {
            ScreenRecorder.resumeRecord(context);
            RecordController.getInstance().setPaused(false);
            postPauseBroadcast(context);
        }
    }

    private static void postPauseBroadcast(Context context) {
        // The broadcast is posted 100 ms later on the main looper, after `RecordController` is
        // updated. Pause and resume send the same action with no extras, so it signals only that
        // the pause state changed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            sendPauseBroadcast(context);
        }, 100);
    }

    private static void sendPauseBroadcast(Context context) {
        Intent intent = new Intent("action_record_pause");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns true when the SDK is not initialized, which also logs an error, or when
     * `CaptureManager.checkAppKey` fails.
     */
    static boolean isUnavailable(Context context) {
        if (!initialized) {
            Log.e("SdkEntry", "SRUISdk not initialized!");
            return true;
        }
        return !CaptureManager.checkAppKey(context);
    }
}
