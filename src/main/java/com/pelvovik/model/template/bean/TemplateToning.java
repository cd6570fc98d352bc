/*
 * Stores a toning effect placed on the timeline, optionally with a lookup filter, and converts it
 * between template JSON and a FilterInfo. readJson and setData fill the time range, BaseToning
 * values, level and name; getData builds the FilterInfo once from them and merges the nested
 * filter's lookup settings when present. toJson and toDraftJson give the same output through the
 * shared json helper, and moveFile only copies the nested filter's files.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.models.VisualFilterConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateToning implements BaseInfo<FilterInfo> {

    private static final String TAG = TemplateToning.class.getSimpleName();
    private static final String KEY_FILTER = "filter";

    /**
     * Cache for getData; once set it is returned unchanged.
     */
    public FilterInfo mFilterInfo;
    /**
     * Time range in seconds; getData converts it to milliseconds.
     */
    public float timelineFrom;
    public float timelineTo;
    public  int mId;
    private int level;
    private String name;

    private BaseToning mBaseToning = new BaseToning();
    private TemplateFilter mTemplateFilter;

    /**
     * Writes pipType 2 and the time range, then the BaseToning values, then the nested filter
     * under filter with its own time and pipType keys removed so they appear only at the top
     * level.
     */
    private void json(JSONObject jsonObject) throws JSONException {
        jsonObject.put("pipType", 2);
        jsonObject.put("timelineFrom", timelineFrom);
        jsonObject.put("timelineTo", timelineTo);

        mBaseToning.toJsonToing(jsonObject);
        if (mTemplateFilter != null) {
            JSONObject filter = mTemplateFilter.toJson();
            filter.remove("timelineFrom");
            filter.remove("timelineTo");
            filter.remove("pipType");
            jsonObject.put(KEY_FILTER, filter);
        }
    }
    public int getId() {
        return mId;
    }

    @Override
    public ResultInfo moveFile(String srcDir, String dstDir, String localPath) {
        if (mTemplateFilter != null) {
            return mTemplateFilter.moveFile(srcDir, dstDir, localPath);
        }
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (object == null)
            return false;

        if (object.has(KEY_FILTER)) {
            mTemplateFilter = new TemplateFilter();
            mTemplateFilter.readJson(object.optJSONObject(KEY_FILTER));
        }
        // Negative start times are clamped to 0, e.g. -0.2 becomes 0; the end time is not clamped.
        timelineFrom = (float) object.optDouble("timelineFrom");
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) object.optDouble("timelineTo");

        mBaseToning.readJsonToning(object);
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

    public void upgrade() {
        mBaseToning.upgrade();
    }

    /**
     * Builds from BaseToning's parameters and the time range in milliseconds, e.g. 1.5 to 3.0
     * seconds becomes 1500 to 3000. Lookup settings are copied only when the nested filter's data
     * has a lookup config; rootDir is used only by that filter.
     */
    @Override
    public FilterInfo getData(String rootDir) {
        if (mFilterInfo == null) {
            IMediaParamImp mediaParamImp = new IMediaParamImp();
            mBaseToning.toParam(mediaParamImp);
            mFilterInfo = new FilterInfo(mediaParamImp, TimeUtils.toMillis(timelineFrom), TimeUtils.toMillis(timelineTo));

            if (mTemplateFilter != null) {
                FilterInfo info = mTemplateFilter.getData(rootDir);
                if (info != null) {
                    VisualFilterConfig config = info.getLookupConfig();
                    if (config != null) {
                        mFilterInfo.setLookupConfig(config);
                        mFilterInfo.setNetworkId(info.getCategory(), info.getResourceId());
                        mFilterInfo.setLookupID(info.getLookupID());
                        mFilterInfo.setLookupIndex(info.getLookupIndex());
                        mFilterInfo.setName(info.getName());
                    }
                }
            }
            mFilterInfo.setLevel(level);
            mFilterInfo.setToningName(name);
        }
        return mFilterInfo;
    }

    /**
     * Rejects null info or info without media params. Any earlier nested filter is dropped;
     * BaseToning values are read only when the params list is not empty, and a new filter only
     * when a lookup config also exists. Id, time, level and name are always copied.
     */
    @Override
    public boolean setData(FilterInfo info) {
        if (info == null || info.getMediaParamImp() == null) {
            return false;
        }

        mTemplateFilter = null;
        mId = info.getId();
        if (TimeUtils.getParamList(info.getMediaParamImp()).size() > 0) {
            if (info.getLookupConfig() != null) {
                mTemplateFilter = new TemplateFilter();
                mTemplateFilter.setData(info);
            }

            mBaseToning.readConfigValue(info.getMediaParamImp());
        }

        timelineFrom = TimeUtils.toSeconds(info.getStartTime());
        timelineTo = TimeUtils.toSeconds(info.getEndTime());
        level = info.getLevel();
        this.name = info.getToningName();
        return true;
    }

}
