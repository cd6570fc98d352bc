package com.ve.demo.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

/**
 * The app's Glide module; also tells how much Glide's disk cache holds.
 */
public final class MyGlideModule extends AppGlideModule {

    /**
     * @return the bytes in Glide's disk cache folder, 0 when there is none
     */
    public static long getGlideCacheSize(Context context) {
        return folderSize(Glide.getPhotoCacheDir(context));
    }

    private static long folderSize(File dir) {
        if (dir == null) {
            return 0;
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? folderSize(file) : file.length();
            }
        }
        return size;
    }
}
