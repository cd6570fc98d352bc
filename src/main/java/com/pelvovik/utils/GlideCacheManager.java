/*
 * Clears Glide's image caches through a lazily created shared instance, choosing the thread each
 * Glide call needs by comparing the current Looper with the main one. clearCache runs the disk
 * step first, which may continue on its own thread while the memory step runs at once.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.os.Looper;

import com.bumptech.glide.Glide;

public class GlideCacheManager {
    private static GlideCacheManager instance;

    public static GlideCacheManager getInstance() {
        if (instance == null) {
            instance = new GlideCacheManager();
        }
        return instance;
    }

    public void clearCache(Context context) {
        clearDiskCache(context);
        clearMemoryCache(context);
    }

    // Disk cache must be cleared off the main thread
    public void clearDiskCache(Context context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Memory cache may only be cleared on the main thread
    public void clearMemoryCache(Context context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // clearMemory is skipped entirely when this is called off the main thread, and no
                // error is reported.
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
