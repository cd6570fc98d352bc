package com.pelvovik.model.template.bean;

import com.pelvovik.gson.Gson;
import com.pelvovik.model.CollageInfo;
import com.alvaza.base.lib.utils.FileUtils;

import org.json.JSONObject;

/**
 * A picture-in-picture of a theme package: the clip as the drafts keep it (its file named inside
 * the package) and where the theme puts it.
 */
public class TemplateOverlay {
    private static final String KEY_THEME_TYPE = "themeType";

    /**
     * 1 pins the clip to the theme's head, 2 to its foot; any other value places it by its time.
     */
    public int themeType;
    private JSONObject json;

    /**
     * @return false when there is no clip
     */
    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        themeType = object.optInt(KEY_THEME_TYPE);
        json = object;
        return true;
    }

    /**
     * @return a new clip each call, or null when it cannot be read or its file is missing
     */
    public CollageInfo getCollage(String folderPath) {
        CollageInfo info;
        try {
            info = Gson.getInstance().getGson().fromJson(json.toString(), CollageInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
        if (info == null || info.getMediaObject() == null || !FileUtils.isExist(info.getMediaObject().getMediaPath())) {
            return null;
        }
        return info;
    }
}
