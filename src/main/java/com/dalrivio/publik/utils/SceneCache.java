package com.dalrivio.publik.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands objects too large for an intent (a project's scenes) from one screen to the next: the
 * opener puts them under a key, the opened screen reads them, and clears the cache when it closes.
 */
public class SceneCache {
    private static final SceneCache INSTANCE = new SceneCache();
    private final Map<String, Object> values = new HashMap<>();

    private SceneCache() {
    }

    public static SceneCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The object put under the key, as the type the reader expects; null when none is.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        return (T) values.get(key);
    }

    public synchronized void clear() {
        values.clear();
    }
}
