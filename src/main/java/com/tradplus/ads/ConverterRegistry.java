/*
 * Stores Glide ResourceDecoders in named groups and answers which decoders, or which resource
 * classes, fit a given data class and requested resource class. The keys list fixes the order in
 * which groups are searched, and each group's list fixes the order within it, so results come back
 * in key order and then in list order. Every public method is synchronized on the registry, and
 * getOrCreateEntries is the one place that creates groups.
 */
package com.tradplus.ads;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConverterRegistry {
    /**
     * Group search order; getOrCreateEntries appends unseen keys, and setKeyOrder rewrites the
     * order.
     */
    private final List<String> keys = new ArrayList();
    private final Map<String, List<Entry<?, ?>>> entriesByKey = new HashMap();

    @NonNull
    private synchronized List<Entry<?, ?>> getOrCreateEntries(@NonNull String key) {
        if (!this.keys.contains(key)) {
            this.keys.add(key);
        }
        List<Entry<?, ?>> entries = this.entriesByKey.get(key);
        if (entries == null) {
            entries = new ArrayList<>();
            this.entriesByKey.put(key, entries);
        }
        return entries;
    }

    public synchronized <T, R> void register(@NonNull String key, @NonNull ResourceDecoder<T, R> coder, @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
        // Appends, so earlier registrations in the same group come first in getCoders.
        getOrCreateEntries(key).add(new Entry<>(dataClass, resourceClass, coder));
    }

    @NonNull
    public synchronized <T, R> List<ResourceDecoder<T, R>> getCoders(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
        List<ResourceDecoder<T, R>> result = new ArrayList<>();
        for (String key : this.keys) {
            List<Entry<?, ?>> entries = this.entriesByKey.get(key);
            if (entries != null) {
                for (Entry<?, ?> entry : entries) {
                    if (entry.matches(dataClass, resourceClass)) {
                        result.add((ResourceDecoder<T, R>) entry.coder);
                    }
                }
            }
        }
        return result;
    }

    @NonNull
    public synchronized <T, R> List<Class<R>> getResourceClasses(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
        List<Class<R>> result = new ArrayList<>();
        for (String key : this.keys) {
            List<Entry<?, ?>> entries = this.entriesByKey.get(key);
            if (entries != null) {
                for (Entry<?, ?> entry : entries) {
                    // Each resource class is added once, keeping the order in which it was first
                    // seen.
                    if (entry.matches(dataClass, resourceClass) && !result.contains(entry.resourceClass)) {
                        result.add((Class<R>) entry.resourceClass);
                    }
                }
            }
        }
        return result;
    }

    public synchronized <T, R> void registerFirst(@NonNull String key, @NonNull ResourceDecoder<T, R> coder, @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
        // Inserts at index 0, ahead of every decoder already in the group.
        getOrCreateEntries(key).add(0, new Entry<>(dataClass, resourceClass, coder));
    }

    /**
     * Keys in newOrder come first, even ones that have no entries yet; previously known keys left
     * out of newOrder follow in their old relative order. Example: keys [a, b, c] with newOrder
     * [c, x] become [c, x, a, b].
     */
    public synchronized void setKeyOrder(@NonNull List<String> newOrder) {
        List<String> oldKeys = new ArrayList<>(this.keys);
        this.keys.clear();
        for (String key : newOrder) {
            this.keys.add(key);
        }
        for (String oldKey : oldKeys) {
            if (!newOrder.contains(oldKey)) {
                this.keys.add(oldKey);
            }
        }
    }

    private static class Entry<T, R> {
        private final Class<T> inputClass;
        final Class<R> resourceClass;
        final ResourceDecoder<T, R> coder;

        public Entry(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass, ResourceDecoder<T, R> coder) {
            this.inputClass = dataClass;
            this.resourceClass = resourceClass;
            this.coder = coder;
        }

        /**
         * The entry fits when it accepts a supertype of the given data class and produces a
         * subtype of the requested resource class; an entry for Object to String matches a request
         * for Integer and CharSequence.
         */
        public boolean matches(@NonNull Class<?> dataClass, @NonNull Class<?> requestedResourceClass) {
            return this.inputClass.isAssignableFrom(dataClass) && requestedResourceClass.isAssignableFrom(this.resourceClass);
        }
    }
}
