/*
 * Holds one ARGB colour int behind BaseInfo, white until set or read. toJson splits it into four
 * 0..255 channels and readJson joins them back. A colour names no file, so moveFile has nothing to
 * copy and returns an empty result.
 */
package com.pelvovik.model.template.bean;

import android.graphics.Color;

import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A colour of a template item as its json keeps it: red, green, blue and alpha, 0 to 255 each.
 */
public class TemplateColor implements BaseInfo<Integer> {
    private int color = Color.WHITE;

    @Override
    public boolean setData(Integer data) {
        // The null check comes first because the assignment below unboxes the Integer.
        if (data == null) {
            return false;
        }
        color = data;
        return true;
    }

    /**
     * @param folderPath unused: a colour names no file
     */
    @Override
    public Integer getData(String folderPath) {
        return color;
    }

    @Override
    public ResultInfo moveFile(String srcPath, String dstPath, String relative) {
        return new ResultInfo();
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("r", Color.red(color));
            object.put("g", Color.green(color));
            object.put("b", Color.blue(color));
            object.put("a", Color.alpha(color));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        // A missing channel counts as 255, so {"r": 0} reads back as red 0, green 255, blue 255
        // and fully opaque.
        color = Color.argb(json.optInt("a", 255), json.optInt("r", 255), json.optInt("g", 255), json.optInt("b", 255));
        return true;
    }
}
