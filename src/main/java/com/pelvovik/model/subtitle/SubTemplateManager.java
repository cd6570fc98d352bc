package com.pelvovik.model.subtitle;

import android.text.TextUtils;

import com.pelvovik.gson.Gson;
import com.pelvovik.utils.StoragePaths;

import java.io.File;
import java.util.HashMap;

/**
 * Reads the text templates' configs (config.json in the template's unpacked folder, or below it),
 * each once.
 */
public class SubTemplateManager {
    private static final SubTemplateManager INSTANCE = new SubTemplateManager();
    private final HashMap<String, SubTemplateInfo> configCache = new HashMap<>();

    public static SubTemplateManager getInstance() {
        return INSTANCE;
    }

    private SubTemplateManager() {
    }

    /**
     * @param localPath the template's folder
     * @return its config, null when it has none or it cannot be read
     */
    public synchronized SubTemplateInfo parsingConfig(String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return null;
        }
        SubTemplateInfo cached = configCache.get(localPath);
        if (cached != null) {
            return cached;
        }
        String path = StoragePaths.findFileByName(localPath, "config.json");
        if (path == null) {
            return null;
        }
        String dir = new File(path).getParent();
        String config = StoragePaths.readTxtFileByName(dir, "config.json");
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        SubTemplateInfo info;
        try {
            info = Gson.getInstance().getGson().fromJson(config, SubTemplateInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
        if (info == null) {
            return null;
        }
        info.setLocalPath(dir);
        configCache.put(localPath, info);
        return info;
    }

    public synchronized void recycle() {
        configCache.clear();
    }
}
