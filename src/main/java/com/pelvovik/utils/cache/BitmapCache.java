/*
 * Caches decoded bitmaps at two levels: an in-memory LRU sized by byte count, and an optional
 * DiskLruCache that holds each bitmap as one JPEG value. get tries memory first, then decodes from
 * disk and promotes the hit into memory. put writes to both levels, but only for keys that get
 * cannot already find. The disk level exists only after init with a usable directory, and release
 * or clearDiskCache drop it.
 */
package com.pelvovik.utils.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import com.alvaza.AlvaZa;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapCache {
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private volatile static BitmapCache instance;
    private LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskCache;

    private BitmapCache() {
    }

    private void putToMemory(String key, Bitmap bitmap) {
        if (memoryCache == null) {
            initMemoryCache();
        }
        memoryCache.put(key, bitmap);
    }

    /**
     * Returns null when the disk level is absent or closed, the key is missing, the read throws,
     * or the bytes fail to decode; once a snapshot is obtained it is always closed.
     */
    private Bitmap loadFromDisk(String key) {
        if (diskCache != null && !diskCache.isClosed()) {
            DiskLruCache.Snapshot snapshot = null;

            try {
                snapshot = diskCache.get(key);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (snapshot != null) {
                try {
                    InputStream inputStream = snapshot.getInputStream(0);
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    snapshot.close();
                }
            }
        }

        return null;
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    instance = new BitmapCache();
                }
            }
        }

        return instance;
    }

    private Bitmap getFromMemory(String key) {
        if (memoryCache == null) {
            initMemoryCache();
            return null;
        } else {
            return memoryCache.get(key);
        }
    }

    private void initMemoryCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
            memoryCache = null;
        }

        // sizeOf returns getByteCount, so the limit is 83,886,080 bytes, for example twenty
        // 1024x1024 ARGB_8888 bitmaps of 4,194,304 bytes each.
        memoryCache = new LruCache<String, Bitmap>(80 * 1024 * 1024) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Each removal, whether by eviction, replacement or evictAll, recycles the old
                // bitmap, so callers must not draw a bitmap from get after it leaves the cache.
                if (oldValue != null) {
                    oldValue.recycle();
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                if (value != null && !value.isRecycled()) {
                    return value.getByteCount();
                } else {
                    return 0;
                }
            }
        };
    }

    private synchronized void writeToDisk(String key, Bitmap bitmap) {
        if (diskCache != null && bitmap != null && !bitmap.isRecycled()) {
            try {
                // edit returns null while another edit of the same key is open, and the write is
                // then skipped.
                DiskLruCache.Editor editor = diskCache.edit(key);
                if (editor == null) {
                    return;
                }

                OutputStream outputStream = editor.newOutputStream(0);
                try {
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    } finally {
                        outputStream.close();
                    }
                    // Committing only after the stream closes keeps entries complete; any failure
                    // aborts the edit, leaving no partial entry.
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    editor.abort();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void put(String key, Bitmap bitmap) {
        // get creates the memory cache when it is null, so the direct put below never meets null;
        // an existing key is never overwritten.
        if (get(key) == null && bitmap != null) {
            memoryCache.put(key, bitmap);
            getInstance().writeToDisk(key, bitmap);
        }

    }

    public void clearDiskCache() {
        if (diskCache != null) {
            try {
                diskCache.delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // From here get and put use memory only, until init runs again.
            diskCache = null;
        }

    }

    public void flushDiskCache() {
        if (diskCache != null) {
            try {
                diskCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    public Bitmap get(String key) {
        Bitmap bitmap = getFromMemory(key);
        if (bitmap == null) {
            Bitmap loadFromDisk = loadFromDisk(key);
            if (loadFromDisk != null) {
                bitmap = loadFromDisk;
                putToMemory(key, loadFromDisk);
            }
        }

        return bitmap;
    }

    @SuppressLint("UsableSpace")
    public void init(String path) {
        File cacheDir;
        if (diskCache == null && !TextUtils.isEmpty(path)) {
            cacheDir = new File(path);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            long usableSpace = cacheDir.getUsableSpace();
            // The disk level needs more than 200 MiB (209,715,200 bytes) free on the volume, the
            // same figure used as its size limit; otherwise only memory is used.
            if (usableSpace > 200 * 1024 * 1024L) {
                try {
                    diskCache = DiskLruCache.open(cacheDir,
                            AlvaZa.getVersionCode(), 1, 200 * 1024 * 1024L);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        initMemoryCache();
    }

    /**
     * Evicting recycles every cached bitmap. Later calls recreate an empty memory cache lazily,
     * but the disk level waits for init.
     */
    public void release() {
        if (memoryCache != null) {
            memoryCache.evictAll();
            memoryCache = null;
        }

        if (diskCache != null) {
            try {
                diskCache.close();
                diskCache = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public long getDiskSize() {
        return diskCache != null ? diskCache.size() : 0L;
    }
}
