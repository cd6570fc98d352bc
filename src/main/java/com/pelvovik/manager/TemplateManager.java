/*
 * Holds one current TemplateInfo and the list of replaceable media slots built from it, shared by
 * every caller through the singleton. A template is loaded by setLocalPath(config), by read, or by
 * setLocalPath(path, listener), which prepares files on a background thread and reports through
 * the listener. After loading, setMediaList fills unlocked slots from chosen media, or
 * restoreMediaList rebinds them to a saved project's scenes, collages and watermark. Both rebuild
 * the slot list from the template each time.
 */
package com.pelvovik.manager;

import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TemplateManager {
    private volatile static TemplateManager instance;

    private boolean book = false;

    /**
     * Same list object returned by getAllMediaList; cleared and refilled by the load and fill
     * methods.
     */
    private final ArrayList<ReplaceMedia> allMediaList = new ArrayList<>();

    private TemplateInfo templateInfo;

    /**
     * Returns the first entry whose identifier matches, or null; TextUtils.equals also treats two
     * null identifiers as equal.
     */
    private CollageInfo findCollage(List<CollageInfo> sceneList, String identifier) {
        for (int i = 0, size = sceneList.size(); i < size; i++) {
            CollageInfo sceneObject = sceneList.get(i);
            if (TextUtils.equals(sceneObject.identifier, identifier)) {
                return sceneObject;
            }
        }
        return null;
    }

    /**
     * Same first-match search as findCollage, over scenes.
     */
    private Scene findScene(List<Scene> sceneList, String identifier) {
        for (int i = 0, size = sceneList.size(); i < size; i++) {
            Scene sceneObject = sceneList.get(i);
            if (TextUtils.equals(sceneObject.identifier, identifier)) {
                return sceneObject;
            }
        }
        return null;
    }

    private TemplateManager() {
    }

    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (TemplateManager.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    //恢复素材列表
    public void restoreMediaList(String config, ShortVideoInfoImp info) {
        // templateInfo must already be loaded by setLocalPath or read; reset applies the saved
        // config and project to it.
        templateInfo.reset(config, info);

        allMediaList.clear();

        allMediaList.addAll(templateInfo.getReplace(true));

        final List<Scene> sceneList = info.getSceneList();
        final ArrayList<CollageInfo> collageInfos = info.getCollageInfos();

        int len = allMediaList.size();
        for (int i = 0; i < len; ++i) {
            ReplaceMedia allReplaceMedia = allMediaList.get(i);
            // Locked slots stay in the list unchanged; only unlocked ones are rebound to project
            // media.
            if (!allReplaceMedia.isLocking()) {
                if (allReplaceMedia.getMediaType() == ReplaceType.TypeScene) {
                    Scene sceneObject = findScene(sceneList, allReplaceMedia.getScene_identifier());
                    if (sceneObject != null) {
                        // A scene slot takes the first media object of the matching scene.
                        allReplaceMedia.setMediaObject(sceneObject.getAllMedia().get(0));
                    } else {
                        // Stepping i and len back makes the loop revisit index i, which now holds
                        // the next slot: in [A, B, C] with B unmatched at i = 1, i drops to 0 and
                        // the loop then checks C at 1.
                        allMediaList.remove(allReplaceMedia);
                        --i;
                        --len;
                    }
                } else if (allReplaceMedia.getMediaType() == ReplaceType.TypePip) {//画中画
                    CollageInfo collageInfo = findCollage(collageInfos, allReplaceMedia.getIdentifier());
                    if (collageInfo != null) {
                        allReplaceMedia.setMediaObject(collageInfo.getMediaObject());
                    } else {
                        allMediaList.remove(allReplaceMedia);
                        --i;
                        --len;
                    }
                } else if (allReplaceMedia.getMediaType() == ReplaceType.TypeWater) {//水印
                    CollageInfo watermark = info.getWatermark();
                    // Binds only when the project has a watermark whose identifier equals this
                    // slot's.
                    if (watermark != null && TextUtils.equals(watermark.identifier, allReplaceMedia.getIdentifier())) {
                        allReplaceMedia.setMediaObject(info.getWatermark().getMediaObject());
                    } else {
                        allMediaList.remove(allReplaceMedia);
                        --i;
                        --len;
                    }
                }
            }
        }
    }

    public ArrayList<ReplaceMedia> getAllMediaList() {
        return allMediaList;
    }

    /**
     * 设置模板保存路径
     *
     * @param config 模板内容JsonFile
     */
    public boolean setLocalPath(String config) {
        allMediaList.clear();
        templateInfo = new TemplateInfo();
        // Returns false and leaves templateInfo null when the config cannot be read.
        if (!templateInfo.readInfo(config)) {
            templateInfo = null;
        }
        return templateInfo != null;
    }

    /**
     * 设置可以替换媒体源集合
     *
     * @param objectList 替换媒体集合
     */
    public void setMediaList(ArrayList<MediaObject> objectList) {
        if (templateInfo == null)
            return;
        allMediaList.clear();

        allMediaList.addAll(templateInfo.getReplace(true));

        int index = 0;
        // Media are given out in order to unlocked slots only; locked slots do not use one up.
        // With slots [locked, u1, u2] and media [m0], u1 gets m0 and u2 keeps its template value.
        for (int i = 0; i < allMediaList.size(); i++) {
            if (index >= objectList.size()) {
                break;
            }
            ReplaceMedia allReplaceMedia = allMediaList.get(i);
            if (!allReplaceMedia.isLocking()) {
                MediaObject mediaObject = objectList.get(index);
                allReplaceMedia.setMediaObject(mediaObject);
                allReplaceMedia.setAddTextOriginalImageUrl(mediaObject.getMediaPath());
                ++index;
            }
        }
    }

    /**
     * Synchronous load; an empty path leaves the current template and slots as they were.
     */
    public void read(String path) {
        if (!TextUtils.isEmpty(path)) {
            allMediaList.clear();
            templateInfo = new TemplateInfo();
            if (!templateInfo.readInfo(path)) {
                templateInfo = null;
            }
        }
    }

    /**
     * 设置模板保存路径
     *
     * @param path     模板内容JsonFile
     * @param listener 模板导入结果
     */
    public void setLocalPath(final String path, final OnTemplateListener listener) {
        // Cleared before the task starts, so getTemplateInfo returns null until loading succeeds.
        templateInfo = null;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                if (!TextUtils.isEmpty(path)) {
                    String filePath = path;
                    // A directory is used as is. Any other path is treated as an archive and
                    // extracted to a folder named after path.hashCode() in the template download
                    // directory, which is reused if it already exists.
                    if (new File(filePath).isDirectory()) {//文件夹的形式
                        filePath = path;
                    } else {
                        filePath = null;
                        final String templatePath = StoragePaths.joinPath(StoragePaths.getTemplateDownloadDir(),
                                String.valueOf(path.hashCode()));
                        if (FileUtils.isExist(templatePath)) {
                            // Without config.json at the top of the extracted folder, the first
                            // subdirectory returned by listFiles is used.
                            if (!FileUtils.isExist(new File(templatePath, "config.json"))) {
                                File[] files = new File(templatePath).listFiles();
                                if (files != null && files.length > 0) {
                                    for (final File file : files) {
                                        if (file.isDirectory()) {
                                            filePath = StoragePaths.toCanonicalPath(file);
                                            break;
                                        }
                                    }
                                }
                            } else
                                filePath = templatePath;
                        } else {
                            try {
                                filePath = FileUtils.unzip(path, templatePath);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Deletes the partial extraction so a later call unzips again;
                                // filePath stays null, read ignores it and templateInfo stays
                                // null.
                                FileUtils.deleteAll(templatePath);
                            }
                        }
                    }
                    read(filePath);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (listener != null) {
                    // Runs after onBackground and receives null when no template could be read.
                    listener.onFinish(templateInfo);
                }
            }
        });
    }

    public void recycler() {
        templateInfo = null;
        allMediaList.clear();
    }

    public boolean isBook() {
        return book;
    }

    public void setBook(boolean book) {
        this.book = book;
    }

    /**
     * Null before a template is loaded; otherwise a list from getReplace with false, unlike the
     * true used for allMediaList.
     */
    public ArrayList<ReplaceMedia> getReplaceMediaList() {
        if (templateInfo == null)
            return null;
        return templateInfo.getReplace(false);
    }

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public interface OnTemplateListener {
        void onFinish(TemplateInfo templateInfo);
    }

}
