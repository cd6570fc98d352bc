package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;

import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.SelectMediaActivity;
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
    /** Album of videos and pictures. */
    public static final int ALBUM_ALL = SelectMediaActivity.TYPE_ALL;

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

    // ---- picking media

    /**
     * Opens the album to pick media for a new project; the paths come back under "album_result".
     */
    public static void selectMediaNew(Context context, int requestCode) {
        SelectMediaActivity.startForResult(context, true, SelectMediaActivity.TYPE_ALL,
                getSdkService().getUIConfig().mediaCountLimit, requestCode);
    }

    /**
     * @param videoOnly only videos are offered
     */
    public static void selectMediaNew(Context context, boolean videoOnly, int requestCode) {
        SelectMediaActivity.startForResult(context, true,
                videoOnly ? SelectMediaActivity.TYPE_VIDEO : SelectMediaActivity.TYPE_ALL,
                getSdkService().getUIConfig().mediaCountLimit, requestCode);
    }

    /**
     * Opens the album; with no request code given, its result is not waited for.
     */
    public static void selectMedia(Context context) {
        selectMedia(context, ALBUM_ALL);
    }

    /**
     * @param type {@link SelectMediaActivity#TYPE_ALL}, TYPE_VIDEO or TYPE_PHOTO
     */
    public static void selectMedia(Context context, int type) {
        SelectMediaActivity.open(context, type, true, getSdkService().getUIConfig().mediaCountLimit);
    }

    /**
     * Opens the album to pick media of the type; the paths come back under "album_result".
     */
    public static void openAlbum(Context context, int type, int requestCode) {
        SelectMediaActivity.startForResult(context, true, type,
                getSdkService().getUIConfig().mediaCountLimit, requestCode);
    }

    /**
     * Opens the album to pick the pictures and videos to splice; the splice screen opens with
     * them.
     */
    public static void spliceSelectMediaNew(Activity activity, int requestCode) {
        SelectMediaActivity.startForResult(activity, false, SelectMediaActivity.TYPE_ALL, 9, requestCode);
    }

    /**
     * Opens the album to pick one video whose sound is extracted; its path comes back under
     * "album_result".
     */
    public static void extractMusic(Context context, int requestCode) {
        SelectMediaActivity.startMediaPicker(context, requestCode);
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
