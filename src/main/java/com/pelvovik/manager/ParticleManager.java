/*
 * Loads particle effect settings from a config.json found for a given name and caches them per
 * name. parsingConfig checks the cache, locates the file through StoragePaths, parses it with Gson
 * and stores the file's directory on the result before caching it.
 */
package com.pelvovik.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.utils.StoragePaths;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ParticleManager {
    @SuppressLint("StaticFieldLeak")
    private volatile static ParticleManager instance;

    private final HashMap<String, ParticleConfigInfo> configCache = new HashMap<>();

    private ParticleManager() {
    }

    public static ParticleManager getInstance() {
        if (instance == null) {
            synchronized (ParticleManager.class) {
                if (instance == null) {
                    instance = new ParticleManager();
                }
            }
        }
        return instance;
    }

    public ParticleConfigInfo parsingConfig(String data) {
        if (TextUtils.isEmpty(data))
            return null;
        // Linear scan with equals; same result as a map lookup by key.
        for (Map.Entry<String, ParticleConfigInfo> entry : configCache.entrySet()) {
            if (entry.getKey().equals(data))
                return entry.getValue();
        }

        // Only the directory of the found file is kept, and config.json is read again from that
        // directory.
        String path = StoragePaths.findFileByName(data, "config.json");
        if (path == null) return null;
        String dir = new File(path).getParent();
        String config = StoragePaths.readTxtFileByName(dir, "config.json");
        if (TextUtils.isEmpty(config)) return null;
        ParticleConfigInfo info = Gson.getInstance().getGson().fromJson(config, new TypeToken<ParticleConfigInfo>() {
        }.getType());
        // Only non-null results are cached, so a missing or unparsable config is searched for
        // again next time.
        if (info != null) {
            info.setLocalPath(dir);
            configCache.put(data, info);
        }
        return info;
    }

    public void recycle() {
        configCache.clear();
    }
}
