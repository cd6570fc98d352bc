/*
 * Converts one mosaic region between template JSON and the editor's MOInfo. readJson fills the
 * fields from JSON, and getData builds an MOInfo from them. setData copies the fields back from an
 * MOInfo, storing its rectangle as four corner points. toJson and toDraftJson write the fields out
 * through the shared json helper. getData builds its object only while mMOInfo is null, so
 * changing the fields afterwards does not alter an MOInfo already returned.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.MOInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 马赛克
 */
public class TemplateMosaics implements BaseInfo<MOInfo> {
    private static final String KEY_TIME_FROM = "timelineFrom";
    private static final String KEY_TIME_TO = "timelineTo";
    private static final String KEY_INTENSITY = "intensity";
    private static final String KEY_SHOW_RECT = "pointsArray";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEVEL = "level";
    public int type;
    public float timelineFrom;
    public float timelineTo;
    public float intensity;
    public final ArrayList<SizeInfo> pointList = new ArrayList<>();
    /**
     * Cache filled by the first getData call. setData neither reads nor clears it.
     */
    private MOInfo mMOInfo;

    private int level;
    private String name;
    private static final String KEY_TYPE = "type";


    /**
     * Writes the fields that both output forms share. Floats that are NaN are left out; readJson
     * produces NaN when a key is missing, because optDouble returns NaN for absent keys. Each
     * point has setHideWH called on it before it is serialized. A JSONException is printed and
     * swallowed, so the object may come back partly filled.
     */
    private void json(JSONObject jsonObject) {
        try {
            if (!Float.isNaN(intensity)) jsonObject.put(KEY_INTENSITY, intensity);
            jsonObject.put(KEY_TYPE, type);
            if (!Float.isNaN(timelineFrom)) jsonObject.put(KEY_TIME_FROM, timelineFrom);
            if (!Float.isNaN(timelineTo)) jsonObject.put(KEY_TIME_TO, timelineTo);
            if (pointList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (SizeInfo sizeInfo : pointList) {
                    sizeInfo.setHideWH();
                    jsonArray.put(sizeInfo.toJson());
                }
                jsonObject.put(KEY_SHOW_RECT, jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ResultInfo moveFile(String outPath, String savaPtah, String htmlPath) {
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_FROM);
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_TO);
        type = jsonObject.optInt(KEY_TYPE);
        intensity = (float) jsonObject.optDouble(KEY_INTENSITY);

        // Clearing first means a repeated read replaces the points instead of appending to them.
        pointList.clear();
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_SHOW_RECT);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                SizeInfo sizeInfo = new SizeInfo();
                sizeInfo.readJson(object);
                pointList.add(sizeInfo);
            }
        }
        // An absent level reads as 0 and an absent name as an empty string.
        level = jsonObject.optInt(KEY_LEVEL);
        name = jsonObject.optString(KEY_NAME);
        return true;
    }

    /**
     * The draft form puts level and name first, then adds the shared fields. toJson leaves level
     * and name out.
     */
    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_LEVEL, level);
            jsonObject.put(KEY_NAME, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json(jsonObject);
        return jsonObject;
    }


    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        json(jsonObject);
        return jsonObject;
    }


    @Override
    public MOInfo getData(String pathRoot) {
        if (mMOInfo == null) {
            mMOInfo = new MOInfo();
            mMOInfo.setId(TimeUtils.nextId());
            mMOInfo.setName(TemplateUtils.getMosaicsName(type));
            if (pointList.size() > 2) {
                // Indices 0 and 2 are opposite corners (top-left and bottom-right) in the order
                // setData writes them. The rectangle is therefore set only with at least three points.
                SizeInfo left = pointList.get(0);
                SizeInfo right = pointList.get(2);
                RectF rectF = new RectF(left.x, left.y, right.x, right.y);
                mMOInfo.setShowRectF(rectF);
            }
            mMOInfo.setValue(intensity);
            mMOInfo.setTimelineRange(TimeUtils.s2ms(timelineFrom), TimeUtils.s2ms(timelineTo), false);
            DewatermarkObject.Type mType = TemplateUtils.getMosaicsType(type);
            if (mType != null) {
                mMOInfo.setStyleId(mType.ordinal());
                try {
                    // On failure the exception is printed, and the style id set above stays in
                    // place.
                    mMOInfo.getObject().setMOType(mType);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(name)) {
                mMOInfo.setLevel(level);
                mMOInfo.setName(name);
            }
        }
        return mMOInfo;
    }

    @Override
    public boolean setData(MOInfo data) {
        if (data != null) {
            timelineFrom = TimeUtils.ms2s(data.getStart());
            timelineTo = TimeUtils.ms2s(data.getEnd());

            pointList.clear();
            RectF mRectF = data.getShowRectF();
            if (mRectF != null) {
                SizeInfo sizeInfo = new SizeInfo();
                sizeInfo.setPintF(new PointF(mRectF.left, mRectF.top));
                pointList.add(sizeInfo);

                sizeInfo = new SizeInfo();
                sizeInfo.setPintF(new PointF(mRectF.right, mRectF.top));
                pointList.add(sizeInfo);

                sizeInfo = new SizeInfo();
                sizeInfo.setPintF(new PointF(mRectF.right, mRectF.bottom));
                pointList.add(sizeInfo);

                sizeInfo = new SizeInfo();
                sizeInfo.setPintF(new PointF(mRectF.left, mRectF.bottom));
                pointList.add(sizeInfo);
            }
            type = TemplateUtils.getMosaicsIndex(data.getName());
            intensity = data.getValue();
            level = data.getLevel();
            name = data.getName();
            return true;
        }
        return false;
    }
}
