package com.pelvovik.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 涂鸦工具管理类
 */

public class DoodleManager {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance never hands
     * out a half-built object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DoodleManager instance;

    //<本地路径-配置类>
    private final HashMap<String, DoodleInfoConfig> configCache = new HashMap<>();

    private DoodleManager() {

    }

    /**
     * The outer check skips locking once the instance exists; the inner check under the class lock
     * stops two racing threads from each creating one.
     */
    public static DoodleManager getInstance() {
        if (instance == null) {
            synchronized (DoodleManager.class) {
                if (instance == null) {
                    instance = new DoodleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取默认配置
     */
    public DoodleInfoConfig getBaseConfig(Context context) {
        final String assetPath = "brush/basicPen/file.zip";
        // getLocalPath() of this config names the folder that is checked, unpacked into and used
        // as the cache key below.
        DoodleInfoConfig infoConfig = new DoodleInfoConfig(new ISortApi("-101", "基础画笔"), new ICategoryApi("asset://" + assetPath, "", "基础画笔"));

        // Unpacking happens only when the folder is missing, so later calls go straight to parsing
        // and usually to the cache.
        if (!FileUtils.isExist(infoConfig.getLocalPath())) {
            // The zip is first copied out of the APK to a download file with a fixed numeric name,
            // then unzipped from there.
            final String localPath = StoragePaths.getDownloadFile(String.valueOf(1004181940));
            CoreUtils.assetRes2File(context.getAssets(), assetPath, localPath);
            try {
                FileUtils.unzip(localPath, infoConfig.getLocalPath());
            } catch (IOException e) {
                // If unzipping fails, the config is returned without being parsed, and no config
                // is applied to it. The partly unpacked folder is removed so a later call unpacks again.
                Log.w("DoodleManager", "unzip base brush failed", e);
                FileUtils.deleteAll(infoConfig.getLocalPath());
                return infoConfig;
            }
        }
        // Reached both after a fresh unpack and when the folder already existed.
        parsingConfig(infoConfig);
        return infoConfig;
    }

    /**
     * Follows the same flow as getBaseConfig for any zip under brush/doodle_paint; for example
     * assetName "x" reads "brush/doodle_paint/x.zip", with the same sort id "-101".
     */
    public DoodleInfoConfig getBaseConfig2(Context context, String assetName) {
        final String assetPath = "brush/doodle_paint/" + assetName + ".zip";
        String fileUrl = "asset://" + assetPath;
        DoodleInfoConfig infoConfig = new DoodleInfoConfig(new ISortApi("-101", "自定义"), new ICategoryApi(fileUrl, "", "自定义"));

        if (!FileUtils.isExist(infoConfig.getLocalPath())) {
            // The temporary zip is named by the hash of the asset URL, so different asset names
            // get different temporary files; a negative hash simply yields a name starting with
            // "-".
            final String localPath = StoragePaths.getDownloadFile(String.valueOf(fileUrl.hashCode()));
            CoreUtils.assetRes2File(context.getAssets(), assetPath, localPath);
            try {
                FileUtils.unzip(localPath, infoConfig.getLocalPath());
            } catch (IOException e) {
                // The partly unpacked folder is removed so the next call fails the existence check
                // and unpacks again; the config is returned unparsed.
                FileUtils.deleteAll(infoConfig.getLocalPath());
                return infoConfig;
            }
        }
        parsingConfig(infoConfig);
        return infoConfig;
    }

    /**
     * 获取橡皮擦配置
     */
    public DoodleInfoConfig getEraseConfig(Context context) {
        final String assetPath = "brush/erase/file.zip";
        // Eraser entries use sort id "-100", apart from the "-101" of the brush getters.
        DoodleInfoConfig infoConfig = new DoodleInfoConfig(new ISortApi("-100", "橡皮檫"), new ICategoryApi("asset://" + assetPath, "", "橡皮檫"));
        if (!FileUtils.isExist(infoConfig.getLocalPath())) {
            final String localPath = StoragePaths.getDownloadFile(String.valueOf(29435415));
            CoreUtils.assetRes2File(context.getAssets(), assetPath, localPath);
            try {
                FileUtils.unzip(localPath, infoConfig.getLocalPath());
            } catch (IOException e) {
                FileUtils.deleteAll(infoConfig.getLocalPath());
                return infoConfig;
            }
        }
        parsingConfig(infoConfig);
        return infoConfig;
    }

    /**
     * 本地配置文件解析
     */
    public void parsingConfig(DoodleInfoConfig config) {
        // A cache hit copies the cached settings into the new config and returns without touching
        // the disk.
        for (Map.Entry<String, DoodleInfoConfig> entry : configCache.entrySet()) {
            if (entry.getKey().equals(config.getLocalPath())) {
                config.setConfig(entry.getValue());
                return;
            }
        }
        // When config.json is not found, the config stays unparsed and nothing is cached, so a
        // later call searches again.
        String filePath = StoragePaths.findFileByName(config.getLocalPath(), "config.json");
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        // The directory holding config.json, not the local path itself, is passed on as the base
        // directory for parsing.
        String path = file.getParent();
        String json = StoragePaths.readTxtFileByName(path, "config.json");
        // A null or empty file also ends without caching.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Only a config that parses successfully is cached, under its local path, so failures are
        // retried on the next call.
        if (config.parsingConfig(path, json)) {
            configCache.put(config.getLocalPath(), config);
        }
    }

    /**
     * After clearing, each config is parsed again from disk on its next request.
     */
    public void recycle() {
        configCache.clear();
    }
}
