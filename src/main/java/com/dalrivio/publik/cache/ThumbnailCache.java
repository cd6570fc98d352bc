package com.dalrivio.publik.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.dalrivio.publik.model.ThumbCacheEntry;

/**
 * The timeline thumbnails of the editor, by key (media and time): the frames rendered and the
 * frames being rendered. Frames kept for reuse (the clips' own) are held up to an eighth of the
 * heap, the others (frames of the whole timeline by time) up to a thirty-second, so they never
 * push the clips' frames out; in each the least recently used frame is recycled first.
 */
public class ThumbnailCache {

    private static volatile ThumbnailCache instance;
    private final LruCache<String, ThumbCacheEntry> entries;
    private final LruCache<String, ThumbCacheEntry> transientEntries;

    private ThumbnailCache() {
        long max = Runtime.getRuntime().maxMemory();
        entries = newCache((int) Math.min(Integer.MAX_VALUE, max / 8));
        transientEntries = newCache((int) Math.min(Integer.MAX_VALUE, max / 32));
    }

    private static LruCache<String, ThumbCacheEntry> newCache(int budget) {
        return new LruCache<String, ThumbCacheEntry>(budget) {
            @Override
            protected int sizeOf(String key, ThumbCacheEntry value) {
                return value.bitmap != null && !value.bitmap.isRecycled() ? value.bitmap.getByteCount() : 1;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, ThumbCacheEntry oldValue, ThumbCacheEntry newValue) {
                if (oldValue != null && (evicted || newValue != null)
                        && (newValue == null || newValue.bitmap != oldValue.bitmap)) {
                    oldValue.recycle();
                }
            }
        };
    }

    public static ThumbnailCache getInstance() {
        if (instance == null) {
            synchronized (ThumbnailCache.class) {
                if (instance == null) {
                    instance = new ThumbnailCache();
                }
            }
        }
        return instance;
    }

    public ThumbCacheEntry getEntry(String key) {
        if (key == null) {
            return null;
        }
        ThumbCacheEntry entry = entries.get(key);
        return entry != null ? entry : transientEntries.get(key);
    }

    public void putEntry(String key, ThumbCacheEntry entry) {
        if (key != null && entry != null) {
            entries.put(key, entry);
        }
    }

    /**
     * @param keep whether the frame is a clip's own (kept for reuse) or a frame of the timeline by
     *             time (held in the smaller budget)
     */
    public void putBitmap(String key, Bitmap bitmap, boolean keep) {
        if (key == null || bitmap == null) {
            return;
        }
        ThumbCacheEntry entry = new ThumbCacheEntry(bitmap);
        entry.setLoading(false);
        ThumbCacheEntry old;
        if (keep) {
            old = transientEntries.remove(key);
            entries.put(key, entry);
        } else {
            old = entries.remove(key);
            transientEntries.put(key, entry);
        }
        if (old != null && old.bitmap != bitmap) {
            old.recycle();
        }
    }

    /**
     * @return the frame rendered for key, or null (none yet, or recycled)
     */
    public Bitmap getBitmap(String key) {
        ThumbCacheEntry entry = getEntry(key);
        if (entry == null || entry.bitmap == null || entry.bitmap.isRecycled()) {
            return null;
        }
        return entry.bitmap;
    }

    /**
     * Drops every frame and recycles its bitmap (when the editor is left).
     */
    public void recycle() {
        entries.evictAll();
        transientEntries.evictAll();
    }
}
