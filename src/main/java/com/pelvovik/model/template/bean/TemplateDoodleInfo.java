package com.pelvovik.model.template.bean;

import com.pelvovik.gson.Gson;
import com.pelvovik.model.doodle.DoodleInfo;

import org.json.JSONObject;

/**
 * A painting of a theme package: its strokes, place and time as the drafts keep them.
 */
public class TemplateDoodleInfo {
    private JSONObject json;

    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        json = object;
        return true;
    }

    /**
     * @return a new painting each call, or null when it cannot be read
     */
    public DoodleInfo getData(String folderPath) {
        try {
            return Gson.getInstance().getGson().fromJson(json.toString(), DoodleInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
