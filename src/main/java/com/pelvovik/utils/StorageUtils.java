/*
 * Checks whether external storage is mounted and how much space is free.
 */
package com.pelvovik.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils {

    /**
     * 外部存储是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? true : false;
    }

    /**
     * 获取可用空间
     */
    public static long getAvailableSpaceMb(String path) {
        // An empty or null path falls back to the external storage root; a path that cannot be
        // written reports 0.
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        if (new File(path).canWrite()) {
            StatFs statFs = new StatFs(path);
            // Both factors are widened to long before multiplying, so large volumes don't overflow
            // int; two divisions by 1024 give whole mebibytes.
            return (long) (statFs.getBlockSize()) * (long) (statFs.getAvailableBlocks()) / 1024 / 1024;
        }

        return 0;
    }

    /**
     * 存储是否够用
     */
    public static boolean hasEnoughSpace(String path) {
        // More than 200 is required, so exactly 200 MB counts as too little, as does a path that
        // cannot be written.
        return StorageUtils.getAvailableSpaceMb(path) > 200 ? true : false;
    }
}
