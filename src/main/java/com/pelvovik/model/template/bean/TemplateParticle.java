package com.pelvovik.model.template.bean;

import com.pelvovik.gson.Gson;
import com.pelvovik.model.ParticleInfo;
import com.alvaza.base.lib.utils.FileUtils;

import org.json.JSONObject;

/**
 * A particle effect of a theme package: the effect as the drafts keep it, its package folder
 * named inside the theme package.
 */
public class TemplateParticle {
    private JSONObject json;

    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        json = object;
        return true;
    }

    /**
     * @return a new effect each call, or null when it cannot be read or its package is missing
     */
    public ParticleInfo getData(String folderPath) {
        ParticleInfo info;
        try {
            info = Gson.getInstance().getGson().fromJson(json.toString(), ParticleInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
        if (info == null || !FileUtils.isExist(info.getLocalPath())) {
            return null;
        }
        return info;
    }
}
