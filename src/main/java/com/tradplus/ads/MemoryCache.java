package com.tradplus.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A simple in memory cache interface that caches resources by keys.
 */
public interface MemoryCache {

    /**
     * A listener interface to be notified when a resource is removed from the cache.
     */
    interface ResourceRemovedListener {

        /**
         * Notifies a listener that a resource was removed.
         *  用于观察内存缓存中的图片被移除的接口
         *
         * @param removed A non-null resource.
         */
        void onResourceRemoved(@NonNull com.bumptech.glide.load.engine.Resource<?> removed);
    }

    /**
     * Clears all entries from the cache.
     * 清除内存缓存中的所有缓存
     */
    void clearMemory();

    /**
     * Attempts to reduce memory used by the cache, using the given trim level as a guide.
     *
     * @param level A trim memory level.
     */
    void trimMemory(int level);

    /**
     * Sets the {@link ResourceRemovedListener} to notify whenever resources are removed.
     * 设置内存缓存中图片被移除的监听
     *
     * @param listener The listener to notify.
     */
    void setResourceRemovedListener(@NonNull ResourceRemovedListener listener);

    /**
     * Removes the resource for the given key and returns the removed value if present.
     * 删除指定key的缓存数据
     *
     * @param key Cannot be null.
     * @return The removed value or null if there was no value for the given key.
     */
    @Nullable
    com.bumptech.glide.load.engine.Resource<?> remove(@NonNull com.bumptech.glide.load.Key key);

    /**
     * Puts the given resource in the cache for the given key, and returns the previous value if
     * any.
     * 保存指定key的缓存数据
     *
     * @param key      The key to associate the resource with, cannot be null.
     * @param resource The resource to store in the cache.
     * @return The previous resource that was in the cache for the given key.
     */
    @Nullable
    com.bumptech.glide.load.engine.Resource<?> put(@NonNull com.bumptech.glide.load.Key key,
            @Nullable com.bumptech.glide.load.engine.Resource<?> resource);
}
