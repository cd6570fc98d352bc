/*
 * Loads word-art definitions from a directory, parsing its JSON with Gson into a WordFlower and
 * keeping each result in a process-wide map keyed by the directory path, so later calls for the
 * same path return the same object.
 */
package com.dalrivio.publik.model.flower;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvovik.gson.Gson;
import com.pelvovik.utils.StoragePaths;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:字花加载类
 */

public class WordFlowerLoader {
    private static volatile WordFlowerLoader instance;
    private final HashMap<String, WordFlower> cache;

    private WordFlowerLoader() {
        cache = new HashMap<>();
    }

    public static WordFlowerLoader getInstance() {
        if (instance == null) {
            instance = new WordFlowerLoader();
        }
        return instance;
    }

    /**
     * 加载字花
     *
     * @param filePath 文件目录
     * @return WordFlower
     */
    public WordFlower loadWordFlower(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        // Scans the entries with equals, which gives the same result as cache.get(filePath).
        for (Map.Entry<String, WordFlower> entry : cache.entrySet()) {
            if (entry.getKey().equals(filePath)) {
                return entry.getValue();
            }
        }
        String config = StoragePaths.readTxtFileByName(filePath, "config.json");
        if (TextUtils.isEmpty(config)) {
            // Falls back to the ".json" name; if both reads are empty, null is returned and
            // nothing is cached, so a later call retries.
            config = StoragePaths.readTxtFileByName(filePath, ".json");
            if (TextUtils.isEmpty(config)) {
                return null;
            }
        }
        WordFlower flower = Gson.getInstance().getGson().fromJson(config, new TypeToken<WordFlower>() {
        }.getType());


        cache.put(filePath, flower);
        return flower;
    }
}
