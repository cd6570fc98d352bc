/*
 * Static helpers for the camera screens. They delete files, move private files into the DCIM
 * output directory on older Android versions and insert media into the gallery. They also build
 * the "permissions denied" alert text and pick preview aspect ratios. Other helpers turn media
 * parameters into an ordered filter list, format millisecond times, vibrate and open the app's
 * settings page. formatTime writes into one shared StringBuilder/Formatter pair, so it must not
 * run on two threads at once.
 */
package com.dalrivio.camera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Camera通用类
 */
public class CameraUtils {
    /**
     * formatTime clears this buffer before each use; the formatter appends into it using the
     * default locale read when the class loads.
     */
    private static final StringBuilder timeBuilder = new StringBuilder();
    private static final Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

    /**
     * The return type is inferred from the assignment target, so a wrong target type fails with
     * ClassCastException at the caller.
     */
    public static <T extends View> T findView(View view, int id) {
        return view.findViewById(id);

    }

    /**
     * 删除文件
     *
     * @param path
     */
    public static void deleteFile(String path) {
        // Null or empty paths and missing files are ignored; the result of delete is not checked.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * android 10 之前，将app私有目录下的文件移动到DCIM目录下
     */
    public static String copyToDcim(Context context, String path) {
        // On Android 10 and later the path is returned unchanged and no file is moved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return path;
        }
        // Only paths under the parent of the external cache dir or of the internal files dir are
        // moved. A NullPointerException from a null path or a null cache dir is a
        // RuntimeException, so it is caught and the original path is returned.
        try {
            //只处理app私有目录下的文件
            if (!(path.startsWith(context.getExternalCacheDir().getParent())
                    || path.startsWith(context.getFilesDir().getParent()))) {
                return path;
            }
            File tempIn = new File(path);
            File tempOut = new File(StoragePathUtils.getDefaultOutputDir(), tempIn.getName());
            // The move is a copy followed by deleting the source; the file keeps its name inside
            // the default output dir.
            FileUtils.syncCopyFile(tempIn, tempOut, null);
            FileUtils.deleteAll(path);
            LogUtil.d("Utils", "cutFile2DCIM:" + path + " > " + tempOut.getAbsolutePath());
            return tempOut.getAbsolutePath();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Only the keys are used; the Boolean values are ignored, because buildPermissionMessage
     * checks each permission's grant state itself.
     */
    public static String getPermissionsMessage(Context context, Set<Map.Entry<String, Boolean>> inputSet) {
        String[] permissions = new String[inputSet.size()];
        int index = 0;
        for (Map.Entry<String, Boolean> map : inputSet) {
            permissions[index++] = map.getKey();
        }
        return buildPermissionMessage(context, permissions);
    }

    /**
     * 生成未授权权限的提示信息
     *
     * @param context
     * @param permissions
     * @return 列出未授权权限的提示信息
     */
    public static String buildPermissionMessage(Context context, String[] permissions) {
        // Each denied permission adds its label and a "、" separator; granted and unrecognised
        // permissions add nothing.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, permission)) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    String tips = context.getString(R.string.vecamera_permission_write_external_storage);
                    if (!buffer.toString().contains(tips)) {
                        buffer.append(tips + "、");
                    }
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    // Read storage uses the same label as write storage, and the contains check
                    // adds that label only once for the pair; the other labels are not
                    // de-duplicated.
                    String tips = context.getString(R.string.vecamera_permission_write_external_storage);
                    if (!buffer.toString().contains(tips)) {
                        buffer.append(tips + "、");
                    }
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    buffer.append(context.getString(R.string.vecamera_permission_camera) + "、");
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    buffer.append(context.getString(R.string.vecamera_permission_record_audio) + "、");
                } else if (Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
                    buffer.append(context.getString(R.string.vecamera_permission_read_video) + "、");
                } else if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
                    buffer.append(context.getString(R.string.vecamera_permission_read_photo) + "、");
                } else if (Manifest.permission.READ_MEDIA_AUDIO.equals(permission)) {
                    buffer.append(context.getString(R.string.vecamera_permission_read_audio) + "、");
                }
            }
        }
        String unPermission = buffer.toString();
        // The trailing separator is dropped, e.g. "camera、microphone、" becomes
        // "camera、microphone"; with nothing denied, an empty string is formatted into the alert.
        if (unPermission.endsWith("、")) {
            unPermission = unPermission.substring(0, unPermission.length() - 1);
        }
        return context.getString(R.string.vecamera_permission_alert_msg, unPermission);
    }

    /**
     * 根据比例类型计算宽高比，其它类型按屏幕比例计算
     *
     * @param ratio
     * @param context
     * @return
     */
    public static float getAspectRatio(int ratio, Context context) {
        // Ratio codes: 2 gives 0.75, 3 gives 1.3333334, 5 gives 1.7777778, 1 gives 1 and 0 gives
        // 0; any other code uses the screen-based value.
        if (ratio == 2) {
            return 0.75f;
        } else if (ratio == 3) {
            return 1.3333334f;
        } else if (ratio == 5) {
            return 1.7777778f;
        } else if (ratio == 1) {
            return 1;
        } else if (ratio == 0) {
            return 0;
        }
        return getScreenSize(context);
    }

    /**
     * Snaps the screen's width/height into one of three fixed values. For example, 1080x2400 gives
     * 0.45, which maps to 0.53731346; 1080x2160 gives 0.5, which maps to 0.5504587; 1080x1920
     * gives 0.5625, which stays 0.5625.
     */
    private static float getScreenSize(Context context) {
        DisplayMetrics displayMetrics = CoreUtils.getMetrics(context);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float value = width * 1.0f / height;
        if (value < 0.5f) {
            value = 0.53731346f;
        } else if (value < 0.5294118f) {
            value = 0.5504587f;
        } else {
            value = 0.5625f;
        }
        return value;
    }

    /**
     * The first entry always holds the colour adjustments: either the lookup config with its
     * params reset and re-applied, or a new config with id 0.
     */
    public static List<VisualFilterConfig> buildVisualFilters(IMediaParamImp mediaParamImp) {
        List<VisualFilterConfig> visualFilterConfigs = new ArrayList<>();
        if (mediaParamImp != null) {
            VisualFilterConfig visualFilterConfig;
            // NaN marks "no lookup default" when no lookup config exists.
            float defaultValue = Float.NaN;
            if (mediaParamImp.getLookupConfig() != null) {
                visualFilterConfig = mediaParamImp.getLookupConfig();
                // The default value is read before resetParams, so the value restored below is the
                // one from before the reset.
                defaultValue = visualFilterConfig.getDefaultValue();
                visualFilterConfig.resetParams();
                visualFilterConfig = applyParams(visualFilterConfig, mediaParamImp);
            } else {
                visualFilterConfig = applyParams(new VisualFilterConfig(0), mediaParamImp);
            }

            visualFilterConfig.setDefaultValue(defaultValue);
            visualFilterConfigs.add(visualFilterConfig);

            // List order is colour adjustments, then vignette, only when its id is not -1, then
            // beauty, then the advanced toning (split tone, HSL, curves) where set. A null argument
            // yields an empty list.
            if (mediaParamImp.getVignetteId() != -1) {
                // The vignette entry carries the vignette amount as its default value and nothing
                // else.
                VisualFilterConfig vignette = new VisualFilterConfig(65553);
                vignette.setDefaultValue(mediaParamImp.getVignette());
                visualFilterConfigs.add(vignette);
            }
            if (mediaParamImp.getBeauty() != null) {
                visualFilterConfigs.add(mediaParamImp.getBeauty());
            }
            VisualFilterConfig[] advanced = {mediaParamImp.getHighLightShadow(), mediaParamImp.getHsl(), mediaParamImp.getRgb()};
            for (VisualFilterConfig config : advanced) {
                if (config != null) {
                    visualFilterConfigs.add(config);
                }
            }
        }

        return visualFilterConfigs;
    }

    /**
     * Returns the last six digits of System.nanoTime(), so the result is in 0..999999. For
     * example, 123456789012 gives "789012", which parses to 789012, and "...000042" gives 42. Two
     * calls can return the same id.
     */
    public static int generateId() {
        String time = String.valueOf(System.nanoTime());
        int size = time.length();
        return Integer.parseInt(time.substring(size - 6, size));
    }

    /**
     * Get a {@link Intent} that takes you to the app's system settings.
     *
     * @param context The context to use for looking up the current package name.
     * @return An intent that takes you to the app's system settings.
     */
    public static Intent getAppDetailsIntent(Context context) {
        return getAppDetailsIntentForPackage(context.getPackageName());
    }

    /**
     * Get a {@link Intent} that takes you to the app's system settings.
     *
     * @param packageName The package name to use generating the intent.
     * @return An intent that takes you to the app's system settings.
     */
    public static Intent getAppDetailsIntentForPackage(String packageName) {
        // The "package:" scheme URI points the app-details settings screen at that package.
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        return intent;
    }

    /**
     * 生成一个随机的UUID
     *
     * @return
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The context must be an Activity; otherwise the ClassCastException is caught and printed and
     * nothing opens. reqCount is passed on as the request code.
     */
    public static void openAppSettings(Context context, String packageName, int reqCount) {
        try {
            Activity activity = (Activity) context;
            Intent intent = getAppDetailsIntentForPackage(packageName);
            activity.startActivityForResult(intent, reqCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入相册
     *
     * @param context：
     * @param path
     * @return
     */
    public static String insertToGallery(Context context, String path) {
        // The file is registered under the app name in the DCIM sub-path. A content URI string is
        // returned only on Android 10 and later when the insert gave a URI; otherwise the input
        // path is returned.
        Uri uri = InsertToGalleryUtils.insertToGallery(context, path, context.getString(R.string.app_name), StoragePathUtils.getDcimVePath());
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return uri.toString();
        }
        return path;
    }


    /**
     * A null config is replaced by a new id-0 config; the twelve adjustment values are then copied
     * from the parameters.
     */
    private static VisualFilterConfig applyParams(VisualFilterConfig visualFilterConfig, IMediaParamImp mediaParamImp) {
        if (visualFilterConfig == null) {
            visualFilterConfig = new VisualFilterConfig(0);
        }
        visualFilterConfig.setBrightness(mediaParamImp.getBrightness());
        visualFilterConfig.setContrast(mediaParamImp.getContrast());
        visualFilterConfig.setSaturation(mediaParamImp.getSaturation());
        visualFilterConfig.setSharpen(mediaParamImp.getSharpen());
        visualFilterConfig.setTemperature(mediaParamImp.getTemperature());
        visualFilterConfig.setTint(mediaParamImp.getTintValue());
        visualFilterConfig.setHighlights(mediaParamImp.getHighlightsValue());
        visualFilterConfig.setShadows(mediaParamImp.getShadowsValue());
        visualFilterConfig.setGraininess(mediaParamImp.getGraininess());
        visualFilterConfig.setLightSensation(mediaParamImp.getLightSensation());
        visualFilterConfig.setFade(mediaParamImp.getFade());
        visualFilterConfig.setExposure(mediaParamImp.getExposure());
        return visualFilterConfig;
    }


    /**
     * Example: 3723456 ms gives 3723 s with tenths 456/100 = 4, and 3 s, 2 min and 1 h, so the
     * result is "01:02:03.4". The hours field appears when there is at least one hour or when
     * hours is true.
     */
    public static String formatTime(long time, boolean hours, boolean tenths) {
        int seconds = (int) (time / 1000);
        int tenthsOfSecond = (int) (time % 1000) / 100;
        int secondsDisplay = seconds % 60;
        int minutes = (seconds / 60) % 60;
        int hoursValue = seconds / 3600;
        // The formatter appends to timeBuilder, so the builder is emptied first to keep earlier
        // results out of this one.
        timeBuilder.setLength(0);
        if (hoursValue > 0 || hours) {
            if (tenths)
                return timeFormatter.format("%02d:%02d:%02d.%1d", hoursValue, minutes, secondsDisplay, tenthsOfSecond)
                        .toString();
            else
                return timeFormatter.format("%02d:%02d:%02d", hoursValue, minutes, secondsDisplay).toString();
        } else {
            if (tenths)
                return timeFormatter.format("%02d:%02d.%1d", minutes, secondsDisplay, tenthsOfSecond).toString();
            else
                return timeFormatter.format("%02d:%02d", minutes, secondsDisplay).toString();
        }
    }

    /**
     * 点击键震动
     *
     * @param context
     */
    public static void vibrate(Context context) {
        // A fixed 10 ms pulse for key taps.
        vibrateFor(context, 10);
    }

    public static void vibrateFor(Context context, int millisecond) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }

        // API 26 and later takes a one-shot VibrationEffect at the default amplitude; older
        // versions use the plain millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(millisecond, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(millisecond);
        }
    }

    /**
     * Only record modes 4 and 5 count as special.
     */
    public static boolean isSpecialMode(int requestbRecordMode) {
        return requestbRecordMode == 4
                || requestbRecordMode == 5;
    }

    /**
     * The cast truncates toward zero, e.g. 1.9999 s gives 1999 ms.
     */
    public static int toMillis(float time) {
        return (int) (time * 1000);
    }

    public static float toSeconds(int time) {
        return time / 1000f;
    }
}
