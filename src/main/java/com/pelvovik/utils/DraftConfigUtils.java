/*
 * Keeps a project draft as JSON in config.json inside the project's base folder. saveDraft
 * serialises the project itself, writeConfigJson stores JSON the caller already built, and
 * loadDraft parses the file back, falling back to config2.json when that fails.
 */
package com.pelvovik.utils;

import android.text.TextUtils;

import com.pelvovik.model.ShortVideoInfoImp;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;

public class DraftConfigUtils {
    public static void writeConfigJson(ShortVideoInfoImp projectInfo, String json) {
        File root = new File(projectInfo.getBasePath());
        File jsonFile = new File(root, "config.json");
        FileUtils.writeText2File(json, jsonFile);
    }

    /**
     * 读入草稿
     */
    public static ShortVideoInfoImp loadDraft(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        File project = new File(path);
        File jsonFile = new File(project, "config.json");
        String json = FileUtils.readTxtFile(jsonFile);
        ShortVideoInfoImp shortVideoInfo = null;
        try {
            shortVideoInfo = ShortVideoInfoImp.toShortVideo(json);
            shortVideoInfo.snapshot(json);
        } catch (Exception e) {
            e.printStackTrace();
            File jsonFile2 = new File(project, "config2.json");
            String json2 = FileUtils.readTxtFile(jsonFile2);
            if (!TextUtils.isEmpty(json2)) {
                shortVideoInfo = new ShortVideoInfoImp();
                ShortVideoInfoImp.readDraftJson(shortVideoInfo, path, json2);
                shortVideoInfo.snapshot(json2);
            }
        }
        return shortVideoInfo;
    }

    public static void saveDraft(ShortVideoInfoImp shortVideoInfoImp) {
        File root = new File(shortVideoInfoImp.getBasePath());
        File jsonFile = new File(root, "config.json");
        FileUtils.writeText2File(shortVideoInfoImp.toGSONString(), jsonFile);
    }
}
