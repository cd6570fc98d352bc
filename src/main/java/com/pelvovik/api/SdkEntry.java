package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;

import com.dalrivio.api.BaseSdkEntry;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.SdkInitListener;

import java.io.File;

/**
 * The calls the host app makes to open the editor's screens and to handle its drafts. The engine
 * is started through {@link BaseSdkEntry}; the editor's own configuration is its
 * {@link SdkService}.
 */
public class SdkEntry {
    private static SdkService sdkService;

    private SdkEntry() {
    }

    // ---- setup

    /**
     * The configurations the editor runs with (see {@link SdkService#initConfiguration}).
     */
    public static SdkService getSdkService() {
        if (sdkService == null) {
            sdkService = new SdkService();
        }
        return sdkService;
    }

    /**
     * Makes the editor's folders and starts the engine (see {@link BaseSdkEntry#initialize}); the
     * listener hears whether the engine runs.
     *
     * @param licence path of a licence file; none is needed
     */
    public static void initialize(Context context, String appId, String appKey, String accessKeyId,
                                  String accessKeySecret, String licence, SdkInitListener listener) {
        StoragePaths.initStorageDirs(context.getApplicationContext(), null);
        com.pelvovik.utils.AssetTextReader.setAppKey(appId);
        BaseSdkEntry.initialize(context, appId, appKey, accessKeyId, accessKeySecret, (ctx, code) -> {
            if (listener == null) {
                return;
            }
            if (code == 0) {
                listener.onInitSuccess(ctx);
            } else {
                listener.onInitFailure(ctx);
            }
        });
    }

    /**
     * @return true once initialize has started the engine
     */
    public static boolean isInitialized() {
        return BaseSdkEntry.isInitialized();
    }

    /**
     * Keys of the speech recognition cloud.
     */
    public static void setTencentKey(String secretId, String secretKey) {
        BaseSdkEntry.setTencentKey(secretId, secretKey);
    }

    /**
     * Deletes the editor's temporary files and thumbnails.
     */
    public static void clearCache() {
        StoragePaths.clearTempFiles();
        clearThumbNail();
    }

    /**
     * @return the bytes the temporary files and thumbnails take
     */
    public static long getCacheSize() {
        return TimeUtils.getDirSize(StoragePaths.getTempDir()) + TimeUtils.getDirSize(StoragePaths.getThumbnailDir());
    }

    public static long getSize() {
        return getCacheSize();
    }

    /**
     * Deletes the cached thumbnails.
     */
    public static void clearThumbNail() {
        String dir = StoragePaths.getThumbnailDir();
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    // ---- the editor

    /**
     * Lets an editor waiting on the host's own export guide go on exporting.
     *
     * @param isDraft     whether the editor works on a draft
     * @param requestCode request code of the editor's result
     */
    public static void onContinueExport(Context context, boolean isDraft, int requestCode) {
        BaseSdkEntry.onContinueExport(context, isDraft, requestCode);
    }

    // ---- the other screens

    /**
     * Opens the camera; its result comes back to the activity with requestCode.
     */
    public static void record(Activity activity, int requestCode) {
        BaseSdkEntry.record(activity, requestCode);
    }
}
