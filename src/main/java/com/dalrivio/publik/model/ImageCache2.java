/*
 * Static singleton holding an LRU bitmap cache sized to a quarter of the heap limit. getInstance
 * creates it lazily from the application context, and release empties the cache and clears the
 * singleton, so the next getInstance call builds a fresh instance.
 */
package com.dalrivio.publik.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.dalrivio.publik.utils.DimensionConfig;

public class ImageCache2 {
    private static ImageCache2 instance;
    private LruCache<String, Bitmap> bitmapCache;
    private Context context;
    private static int maxWidth = DimensionConfig.width;
    private static int maxHeight = DimensionConfig.height;

    private ImageCache2(Context context) {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        Log.d("ImageCacheUtils", "" + maxMemory);
        // sizeOf reports each bitmap's byte count, so this limit is in bytes: a 256 MB heap limit
        // gives a 64 MB cache.
        final int cacheSize = maxMemory / 4;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String s, Bitmap bitmap) {
                return getSize(s, bitmap);
            }

            protected int getSize(String s, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        this.context = context;
        setMaxSize(DimensionConfig.width, DimensionConfig.height);

    }


    public static ImageCache2 getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton does not hold on to an Activity.
            instance = new ImageCache2(context.getApplicationContext());
        }
        return instance;
    }


    public void release() {
        if (bitmapCache != null) {
            bitmapCache.evictAll();
            bitmapCache = null;
        }

        // 释放 ImageCache2 的实例
        instance = null;
    }


    public void setMaxSize(int maxWidth, int maxHeight) {
        ImageCache2.maxWidth = maxWidth;
        ImageCache2.maxHeight = maxHeight;
    }

}
