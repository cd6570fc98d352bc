/*
 * Holds one template transition that round-trips through JSON, copies its resource into a template
 * folder and builds the editor's Transition from it. readJson or setData fill the public fields.
 * moveFile copies the file or folder named by folderPath and rewrites folderPath relative to the
 * new folder. getData resolves that path against a base folder and caches the built Transition,
 * and toJson writes the fields back. mSuccess and mTransition are per-instance state that make
 * later calls return early.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转场效果
 */
public class TemplateTransition implements BaseInfo<Transition> {
    private static final String KEY_DURATION = "duration";
    private static final String KEY_BUILT_IN = "type";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";

    /**
     * builtInType is an index converted to and from TransitionType through TemplateUtils, and it
     * is stored under the JSON key "type".
     */
    public int builtInType;
    public float duration;
    public String folderPath;
    public String networkCategoryId;
    public String networkResourceId;

    /**
     * Built once by getData and returned as is afterwards, so field changes made after that first
     * build do not reach it.
     */
    private Transition mTransition;
    private boolean mSuccess;

    @Override
    public ResultInfo moveFile(String sourcePath, String targetPath, String folderName) {
        // A successful move has already rewritten folderPath to a relative path, so copying again
        // would read the wrong source; a failed copy clears the flag, so the next call retries.
        if (mSuccess) {
            return new ResultInfo();
        }
        mSuccess = true;
        // A built-in transition has nothing to copy; the flag stays set, so later calls return at
        // once.
        if (TextUtils.isEmpty(folderPath)) {
            return new ResultInfo();
        }
        File item = new File(folderPath);
        if (item.isDirectory()) {
            // A directory is copied under the hash of its full path, for example "/x/fade" goes to
            // targetPath/<hash of "/x/fade">, and folderPath becomes folderName + "/<hash>".
            final String resFolder = String.valueOf(folderPath.hashCode());
            File target = new File(targetPath, resFolder);
            FileUtils.syncCopyFolder(item, target, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    // The copy is synchronous, so this flag is already final when the check after
                    // the copy runs.
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int count) {
                    return false;
                }
            });
            if (!mSuccess) {
                return new ResultInfo(folderPath + " move error");
            }
            folderPath = folderName + "/" + resFolder;
        } else {
            // A single file keeps its own name behind the path hash, so same-named files from
            // different folders do not collide.
            final String resName = folderPath.hashCode() + "_" + item.getName();
            File target = new File(targetPath, resName);
            FileUtils.syncCopyFile(item, target, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int count) {
                    return false;
                }
            });
            if (!mSuccess) {
                return new ResultInfo(item.getAbsolutePath() + " move error");
            }
            folderPath = folderName + "/" + resName;
        }
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (null == object) {
            return false;
        }
        // Missing keys give empty strings, 0, or NaN for the duration; a NaN duration is then left
        // out by toJson.
        folderPath = object.optString(KEY_FOLDER_PATH);
        duration = (float) object.optDouble(KEY_DURATION);
        builtInType = object.optInt(KEY_BUILT_IN);
        networkCategoryId = object.optString(KEY_CATEGORY_ID);
        networkResourceId = object.optString(KEY_RESOURCE_ID);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // A built-in transition has no folder path; its type and duration are written all the
            // same.
            object.put(KEY_FOLDER_PATH, folderPath);
            if (!Float.isNaN(duration)) {
                object.put(KEY_DURATION, duration);
            }
            object.put(KEY_BUILT_IN, builtInType);
            object.put(KEY_CATEGORY_ID, networkCategoryId);
            object.put(KEY_RESOURCE_ID, networkResourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public Transition getData(String baseFolder) {
        // Only a non-null result is cached, so when a custom transition yields none the method
        // returns null and the next call tries again.
        if (null == mTransition) {
            TransitionType type = TemplateUtils.getTransitionType(builtInType);
            String path = TemplateUtils.getPath(baseFolder, folderPath);
            if (type == TransitionType.TRANSITION_CUSTOM_FILTER_ID) {
                // A negative result whose magnitude lies inside the enum selects that constant,
                // for example -3 gives values()[3]; a positive result is passed to Transition as
                // an id; zero or an out-of-range magnitude leaves mTransition null.
                int index = TemplateUtils.registeredTransition(path);
                if (index < 0) {
                    if (Math.abs(index) >= 0
                            && Math.abs(index) < TransitionType.values().length) {
                        mTransition = new Transition(TransitionType.values()[Math.abs(index)]);
                    } else {
                        return mTransition;
                    }
                } else if (index > 0) {
                    mTransition = new Transition(index);
                } else {
                    return mTransition;
                }
            } else if (type == TransitionType.TRANSITION_GRAY
                    || (!TextUtils.isEmpty(folderPath) &&
                    FileUtils.isExist(path))) {
                // Gray transitions and those whose resource folder exists get a mask image: the
                // first jpg found, else the first jpeg, else null.
                String mask = StoragePaths.findFileByName(path, "jpg");
                if (null == mask) {
                    mask = StoragePaths.findFileByName(path, "jpeg");
                }
                mTransition = new Transition(type, mask);
            } else {
                mTransition = new Transition(type);
            }
            mTransition.setDuration(duration);
            TransitionTagInfo tagInfo = new TransitionTagInfo();
            tagInfo.setSortId(networkCategoryId);
            tagInfo.setResourceId(networkResourceId);
            tagInfo.setPath(path);
            // The tag keeps the resolved path, replaced by the mask path when one was found, so
            // setData can restore folderPath from it.
            if (!TextUtils.isEmpty(mTransition.getGrayAlphaPath())) {
                tagInfo.setPath(mTransition.getGrayAlphaPath());
            }
            mTransition.setTag(tagInfo);
        }
        return mTransition;
    }

    @Override
    public boolean setData(Transition data) {
        if (null != data) {
            // The gray-alpha path is only a fallback; a TransitionTagInfo tag overrides folderPath
            // and supplies both network ids.
            folderPath = data.getGrayAlphaPath();
            duration = data.getDuration();
            builtInType = TemplateUtils.getTransitionIndex(data.getType());
            TransitionTagInfo tag = (TransitionTagInfo) data.getTag();
            if (tag != null) {
                folderPath = tag.getPath();
                networkCategoryId = tag.getSortId();
                networkResourceId = tag.getResourceId();
            }
            return true;
        }
        return false;
    }
}
