/*
 * Keeps one filter or pixelate entry of a template as JSON fields and converts them to and from a
 * FilterInfo. readJson and setData fill the fields, and json writes them for both toJson and
 * toDraftJson. moveFile copies the filter file or folder into copyPath and points folderPath at
 * toPath. getData picks a VisualFilterConfig from mType, from the folder's config.json, or from
 * filterType, then builds and caches a FilterInfo carrying intensity, timing, ids, level, name and
 * lookup data.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFilter implements BaseInfo<FilterInfo> {
    private static final String KEY_FOLDER_PATH = "lookUpFilterPath";
    private static final String KEY_LOOK_UP_FILTER_INTENSITY = "lookUpFilterIntensity";
    public static final String KEY_TIME_LINE_FROM = "timelineFrom";
    public static final String KEY_TIME_LINE_TO = "timelineTo";

    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    static final String KEY_FILTER_TYPE = "filterType";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_EXTRA_TYPE = "type";
    private static final String KEY_EXTRA_STRIP = "strip";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_NAME = "name";
    private static final String KEY_LOOKUP_INDEX = "lookupIndex";
    private static final String KEY_LOOKUP_ID = "lookupId";

    public int filterType;
    public String folderPath;

    private float lookUpFilterIntensity;
    public float timelineFrom;
    public float timelineTo;
    public String networkCategoryId;
    public String networkResourceId;
    private int level;
    private String name;
    private int lookupIndex;
    private String lookupId;

    private int mType;// 非0时为马赛克类型
    private int mStrip;// 马赛克是否为 strip 模式，1 为是
    /**
     * Becomes true after a copy without error, so moveFile does not copy again; the onError
     * callbacks clear it.
     */
    private boolean mSuccess;
    /**
     * Cache built by getData; it stays null when no config can be chosen, so later calls try
     * again.
     */
    private FilterInfo mFilterInfo;
    private int mId;

    /**
     * Shared by toJson and toDraftJson, so both give the same output. NaN values are skipped
     * because org.json rejects non-finite numbers. The extra object is written only for a non-zero
     * mType, so reading the result back leaves mType and mStrip as they were when mType is 0.
     */
    private void json(JSONObject jsonObject) throws JSONException {
        jsonObject.put("pipType", 7);
        jsonObject.put(KEY_FOLDER_PATH, folderPath);
        if (!Float.isNaN(lookUpFilterIntensity))
            jsonObject.put(KEY_LOOK_UP_FILTER_INTENSITY, lookUpFilterIntensity);

        if (!Float.isNaN(timelineFrom))
            jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
        if (!Float.isNaN(timelineTo))
            jsonObject.put(KEY_TIME_LINE_TO, timelineTo);

        jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
        jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        jsonObject.put(KEY_FILTER_TYPE, filterType);
        if (mType != 0) {//马赛克额外的一些数据
            JSONObject object = new JSONObject();
            object.put(KEY_EXTRA_TYPE, mType);
            object.put(KEY_EXTRA_STRIP, mStrip);
            jsonObject.put(KEY_EXTRA, object);
        }

        jsonObject.put(KEY_LEVEL, level);
        jsonObject.put(KEY_NAME, name);
        jsonObject.put(KEY_LOOKUP_INDEX, lookupIndex);
        jsonObject.put(KEY_LOOKUP_ID, lookupId);
    }

    public int getId() {
        return mId;
    }

    /**
     * An empty path is an error only when mType is 0; a non-zero mType needs no files and reports
     * success. A plain file is copied with syncCopyFile and anything else as a folder, both to
     * copyPath plus the name, after which folderPath becomes toPath plus that name.
     */
    @Override
    public ResultInfo moveFile(String srcFolderPath, String copyPath, String toPath) {
        if (TextUtils.isEmpty(folderPath))//目录丢失
            return mType == 0 ? new ResultInfo(folderPath + "is null") : new ResultInfo();
        if (mSuccess)//说明处理过
            return new ResultInfo();
        mSuccess = true;
        File file = new File(folderPath);
        String fileName = file.getName();
        File copyFolder = new File(copyPath, fileName);
        boolean isFile = file.isFile();
        if (isFile) {
            FileUtils.syncCopyFile(file, copyFolder, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int totalFrame, int currentFrame) {
                    return false;
                }
            });
        } else
            FileUtils.syncCopyFolder(file, copyFolder, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int totalFrame, int currentFrame) {
                    return false;
                }
            });

        // On failure folderPath is kept and mSuccess stays false, which allows a retry.
        if (!mSuccess)
            return new ResultInfo(folderPath + "move error");
        folderPath = toPath + "/" + fileName;
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        lookUpFilterIntensity = (float) jsonObject.optDouble(KEY_LOOK_UP_FILTER_INTENSITY);
        // NaN passes the clamp because NaN < 0 is false, so only negative starts become 0.
        float start = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        if (start < 0)
            start = 0;
        timelineFrom = start;
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        filterType = jsonObject.optInt(KEY_FILTER_TYPE);
        // mType and mStrip change only when an extra object is present.
        JSONObject extraJson = jsonObject.optJSONObject(KEY_EXTRA);
        if (extraJson != null) {
            mType = extraJson.optInt(KEY_EXTRA_TYPE);
            mStrip = extraJson.optInt(KEY_EXTRA_STRIP);
        }

        level = jsonObject.optInt(KEY_LEVEL);
        name = jsonObject.optString(KEY_NAME);
        lookupIndex = jsonObject.optInt(KEY_LOOKUP_INDEX);
        lookupId = jsonObject.optString(KEY_LOOKUP_ID);
        return true;
    }

    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * mType 12 gets its config from TemplateUtils and sets the strip flag when that config is a
     * Pixelate. Any other mType goes to the folder: a readable config.json must name builtIn
     * MosaicPixel, and without config.json the folder must exist and filterType 11 or 13 selects
     * one of two fixed ids. Every other outcome returns null without caching.
     */
    @Override
    public FilterInfo getData(String srcFolderPath) {
        if (mFilterInfo == null) {
            VisualFilterConfig filter = null;
            if (mType == 12) {//马赛克
                filter = TemplateUtils.filterTypeToId(mType);
                if (filter instanceof VisualFilterConfig.Pixelate)
                    ((VisualFilterConfig.Pixelate) filter).setStrip(mStrip == 1);
            } else {

                String path = TemplateUtils.getPath(srcFolderPath, folderPath);
                File configFile = new File(path, "config.json");
                boolean isExistConfig = FileUtils.isExist(configFile);

                // The config branch runs only when config.json exists and its text was read. A
                // builtIn other than MosaicPixel, or unparsable JSON, gives null rather than
                // falling back to filterType.
                String configJson = StoragePaths.readTxtFileByName(path, "config.json");
                if (isExistConfig && configJson != null) {
                    try {
                        JSONObject json = new JSONObject(configJson);
                        String builtIn = json.optString("builtIn");
                        if ("MosaicPixel".equals(builtIn)) {//马赛克
                            filter = new VisualFilterConfig.Pixelate(mStrip == 1);
                        } else
                            return mFilterInfo;
                    } catch (JSONException ignored) {
                        return mFilterInfo;
                    }
                } else {
                    if (!FileUtils.isExist(path)) {
                        return mFilterInfo;
                    }
                    if (filterType == 11) {
                        filter = new VisualFilterConfig(65537, path);
                    } else if (filterType == 13) {
                        filter = new VisualFilterConfig(65538, path);
                    } else
                        return null;
                }
            }
            // Start and end are converted with TimeUtils.s2ms, while setData converts them back
            // with ms2s.
            filter.setDefaultValue(lookUpFilterIntensity);
            mFilterInfo = new FilterInfo(filter, 0, null);
            mFilterInfo.setNetworkId(networkCategoryId, networkResourceId);

            mFilterInfo.setLineTime(TimeUtils.s2ms(timelineFrom), TimeUtils.s2ms(timelineTo));
            mFilterInfo.setLevel(level);
            mFilterInfo.setName(name);
            mFilterInfo.setLookupID(lookupId);
            mFilterInfo.setLookupIndex(lookupIndex);
        }
        return mFilterInfo;
    }

    /**
     * Requires a lookup config. mType and mStrip are set only for a Pixelate config and otherwise
     * keep their earlier values, while filterType is recomputed from every config.
     */
    @Override
    public boolean setData(FilterInfo info) {
        if (info == null || info.getLookupConfig() == null)
            return false;
        mId = info.getId();
        VisualFilterConfig config = info.getLookupConfig();
        if (config != null) {
            folderPath = config.getFilterFilePath();
            lookUpFilterIntensity = config.getDefaultValue();
            if (config instanceof VisualFilterConfig.Pixelate) {//马赛克
                mType = TemplateUtils.getFilterType(config);
                mStrip = ((VisualFilterConfig.Pixelate) config).isStrip() ? 1 : 0;
            }
            filterType = TemplateUtils.getFilterType(config);
        }

        timelineFrom = TimeUtils.ms2s(info.getStartTime());
        timelineTo = TimeUtils.ms2s(info.getEndTime());

        networkCategoryId = info.getCategory();
        networkResourceId = info.getResourceId();
        level = info.getLevel();
        name = info.getName();
        lookupIndex = info.getLookupIndex();
        lookupId = info.getLookupID();
        return true;
    }
}
