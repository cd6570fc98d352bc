/*
 * Static helpers for deleting files and directory trees, cutting names out of path strings,
 * steering the user to notification permission or settings, and sharing a media file through the
 * system share sheet. Deletion goes through deletePath, which hands off to deleteSingleFile or the
 * recursive deleteDirectory. Both log and return false rather than throw. The notification flow
 * keeps a flag in a private SharedPreferences file to tell a first request from a later one, and
 * uses openNotificationSettings as the way out. shareVideo resolves the path, picks a wildcard
 * MIME family with getShareMimeType and passes both to Share2.
 */
package com.tradplus.ads;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.UriPathUtils;
import com.ve.demo.share.FileUtil;
import com.ve.demo.share.Share2;

import java.io.File;

public class AppFileUtils {

    /**
     * 删除文件夹和文件夹里面的文件
     *
     * @param pPath 要删除的目录路径
     */
    public static boolean deletePath(String pPath) {
        // A path that does not exist returns false at once. Anything that is not a regular file is
        // treated as a directory.
        File file = new File(pPath);
        if (!file.exists()) {
            Log.e("Utils", "delete: 不存在 " + pPath);
            return false;
        }

        if (file.isFile()) {
            return deleteSingleFile(pPath);
        }
        return deleteDirectory(pPath);
    }

    /**
     * 删除目录及目录下的文件
     *
     * @param pPath 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String pPath) {
        // 如果pPath不以文件分隔符结尾，自动添加文件分隔符
        if (!pPath.endsWith(File.separator)) {
            pPath = pPath + File.separator;
        }
        File dirFile = new File(pPath);
        // 如果dir对应的文件不存在，或者不是目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            Log.e("Utils", "deleteDirectory: " + pPath);
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Children are deleted depth-first, and the first failure stops the loop. Entries already
        // deleted stay gone and the rest stay in place. Entries that are neither file nor
        // directory are skipped; if any remain, the final delete of this directory fails.
        for (File value : files) {
            // 删除子文件
            if (value.isFile()) {
                flag = deleteSingleFile(value.getAbsolutePath());
                if (!flag) break;
            } // 删除子目录
            else if (value.isDirectory()) {
                flag = deleteDirectory(value.getAbsolutePath());
                if (!flag) break;
            }
        }
        // On a child failure the directory is kept and false is returned. File.delete only removes
        // empty directories, so it is tried only after every child has been handled.
        if (!flag) {
            Log.e("Utils", "deleteDirectory: 删除目录失败");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            Log.e("Utils", "deleteDirectory: 删除目录：" + pPath + "失败！");
            return false;
        }
    }

    /**
     * 删除单个文件
     *
     * @param pPath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteSingleFile(String pPath) {
        File file = new File(pPath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("Utils", "deleteSingleFile: " + pPath);
                return true;
            } else {
                Log.e("Utils", "deleteSingleFile: 失败" + pPath);
                return false;
            }
        } else {
            Log.e("Utils", "deleteSingleFile: 不存在 " + pPath);
            return false;
        }
    }

    /**
     * Opens the app's notification settings page. Any exception from that launch, such as no
     * activity handling the action, falls back to the app details settings page for the same
     * package.
     */
    private static void openNotificationSettings(Context context) {
        try {
            // app通知设置界面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }

    /**
     * Returns the text after the last dot: "a/clip.tar.mp4" gives "mp4". No dot gives null, and a
     * trailing dot gives an empty string. The dot is searched in the whole path, not only in the
     * last segment.
     */
    public static String getNameAfterLastDot(String filePath) {
        int lastDotIndex = filePath.lastIndexOf(".");
        if (lastDotIndex != -1) {
            return filePath.substring(lastDotIndex + 1);
        }
        return null;
    }

    //将要输出的图片文件名称，需要截取.之前的;
    public static String getBaseFileName(String filePath) {
        // Example: "/x/clip.mp4" gives "clip". Both '/' and '.' must be present, and the last '.'
        // must come after the last '/', otherwise null is returned.
        int lastSlashIndex = filePath.lastIndexOf("/");  // 获取最后一个斜杠的位置
        int lastDotIndex = filePath.lastIndexOf(".");    // 获取最后一个点号的位置
        if (lastSlashIndex != -1 && lastDotIndex > lastSlashIndex) {
            return filePath.substring(lastSlashIndex + 1, lastDotIndex);  // 截取文件名
        }
        return null;
    }

    /**
     * Returns everything after the last '/': "/sd/a.mp4" gives "a.mp4". A path without '/' gives
     * null, and one ending in '/' gives an empty string.
     */
    public static String getFileName(String filePath) {
        int lastSlashIndex = filePath.lastIndexOf("/");  // 获取最后一个斜杠的位置
        if (lastSlashIndex != -1) {
            return filePath.substring(lastSlashIndex + 1);  // 截取文件名
        }
        return null;
    }


    private static String getShareMimeType(String path) {
        String mimeType = FileUtils.getMimeType(path);
        if (mimeType.startsWith("video")) {
            return "video/*";
        } else if (mimeType.startsWith("image")) {
            return "image/*";
        } else if (mimeType.startsWith("audio")) {
            return "audio/*";
        }
        return "*/*";
    }

    /**
     * Checks notification permission and reports GRANTED or DENIED to the optional callback. The
     * runtime POST_NOTIFICATIONS path applies only when both the device and the app's target API
     * are TIRAMISU or later. Otherwise the system-wide switch read through
     * NotificationManagerCompat decides.
     */
    public static void requestNotificationPermission(Activity activity, int requestCode, PermissionResultCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
            int res = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
            // When denied, a non-cancelable explanation dialog is shown and the callback gets
            // DENIED at once, before the user answers. The outcome of the system request reaches
            // the activity's permission result under requestCode, not this callback.
            if (res == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                builder.setMessage(R.string.vemultitrack_ar_post_notifications);
                builder.setPositiveButton(R.string.vemultitrack_ar_dialog_pos, (dialog, which) -> {
                    dialog.dismiss();
                    // When no rationale is due after an earlier request, the user is sent to
                    // settings instead of the system prompt.
                    boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
                    boolean asked = activity.getSharedPreferences("app_file_utils", Context.MODE_PRIVATE).getBoolean("notification_permission_requested", false);
                    if (!rationale && asked) {
                        openNotificationSettings(activity);
                    } else {
                        // The flag is written before the first request, so a later attempt where
                        // no rationale is due goes to settings.
                        activity.getSharedPreferences("app_file_utils", Context.MODE_PRIVATE).edit().putBoolean("notification_permission_requested", true).apply();
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, requestCode);
                    }
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.show();
                alertDialog.setCanceledOnTouchOutside(false);
                if (callback != null) {
                    callback.onResult(PackageManager.PERMISSION_DENIED);
                }
            } else if (callback != null) {
                callback.onResult(PackageManager.PERMISSION_GRANTED);
            }
        } else {
            // Below TIRAMISU there is no runtime prompt. If notifications are off, settings are
            // opened, and the callback gets the state read before the user could change it.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(activity);
            boolean isEnabled = notificationManager.areNotificationsEnabled();
            if (!isEnabled) {
                openNotificationSettings(activity);
            }
            if (callback != null) {
                callback.onResult(isEnabled ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            }
        }
    }

    public static void shareVideo(Context context, String clipPath) {
        // Any failure while resolving the path, building the URI or launching is printed and
        // swallowed, so the caller gets no signal that sharing did not start.
        try {
            //转换为有效的路径
            clipPath = UriPathUtils.resolvePath(context, clipPath);
            // The same wildcard type goes to both the share builder and FileUtil.getFileUri.
            String mimeType = getShareMimeType(clipPath);
            new Share2.Builder(context)
                    .setContentType(mimeType)
                    .setShareFileUri(FileUtil.getFileUri(context, mimeType, new File(clipPath)))
                    .setTitle(context.getString(R.string.vemultitrack_share_video_title))
                    .build()
                    .shareBySystem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
