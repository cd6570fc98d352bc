package com.alvaza.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Two-level cache of thumbnails: a memory cache sized as a share of the app's memory and a folder
 * of encoded files under the app's cache folder.
 */
public class ImageCache {

    /**
     * Where and how much to cache.
     */
    public static class ImageCacheParams {
        final File diskCacheDir;
        int memCacheSize = 4 * 1024 * 1024;
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        int compressQuality = 80;

        /** @param uniqueName the folder of the disk cache under the app's cache folder */
        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** @param percent share of the app's maximum memory given to the memory cache (0.01 .. 0.8) */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }

        public void setFormat(Bitmap.CompressFormat format) {
            if (format != null) {
                compressFormat = format;
            }
        }
    }

    private final ImageCacheParams params;
    private LruCache<String, Bitmap> memCache;

    public ImageCache(ImageCacheParams params) {
        this.params = params;
        memCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
        params.diskCacheDir.mkdirs();
    }

    private File diskFile(String key) {
        return new File(params.diskCacheDir, MD5.getMD5(key));
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        synchronized (this) {
            if (memCache != null) {
                memCache.put(key, bitmap);
            }
        }
        File file = diskFile(key);
        if (file.exists()) {
            return;
        }
        params.diskCacheDir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(params.compressFormat, params.compressQuality, out);
        } catch (IOException e) {
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public synchronized Bitmap getBitmapFromMemCache(String key) {
        if (key == null || memCache == null) {
            return null;
        }
        Bitmap bitmap = memCache.get(key);
        if (bitmap != null && bitmap.isRecycled()) {
            memCache.remove(key);
            return null;
        }
        return bitmap;
    }

    public Bitmap getBitmapFromDiskCache(String key) {
        if (key == null) {
            return null;
        }
        File file = diskFile(key);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Empties the memory cache and deletes the disk cache's files. */
    public synchronized void clearCache() {
        if (memCache != null) {
            memCache.evictAll();
        }
        FileUtils.deleteAll(params.diskCacheDir);
        params.diskCacheDir.mkdirs();
    }

    /** Empties the memory cache; the disk cache's files stay. */
    public synchronized void close() {
        if (memCache != null) {
            memCache.evictAll();
        }
    }
}
