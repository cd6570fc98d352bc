/*
 * Wraps one BlurKeyframe and maps it to and from template json. readJson builds a fresh keyframe
 * each time it gets an object, and falls back to GAUSSIAN for a missing or unknown kind and to 0
 * for strength, inner radius and time. The getter and the setter both copy, so a caller never
 * holds the stored keyframe itself.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;

import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.VisualFilterConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The blur of a template key frame as its json keeps it: kind (the BlurType's name), strength,
 * inner radius and centre (0..1 of the picture).
 */
public class TemplateBlur {
    private BlurKeyframe keyframe;

    public void readJson(JSONObject object) {
        if (object == null) {
            return;
        }
        VisualFilterConfig.BlurConfig.BlurType type;
        try {
            // valueOf matches the exact enum name, so a name in other letter case throws and ends
            // in the catch.
            type = VisualFilterConfig.BlurConfig.BlurType.valueOf(object.optString("type", "GAUSSIAN"));
        } catch (IllegalArgumentException e) {
            type = VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN;
        }
        keyframe = new BlurKeyframe(type);
        keyframe.setIntensity((float) object.optDouble("intensity", 0));
        keyframe.setInnerRadius((float) object.optDouble("innerRadius", 0));
        keyframe.setAtTime((float) object.optDouble("atTime", 0));
        JSONArray center = object.optJSONArray("center");
        // A centre array with fewer than two entries leaves the keyframe's own centre; an entry
        // that is not a number falls back to 0.5, so ["a", 0.2] gives (0.5, 0.2).
        if (center != null && center.length() >= 2) {
            keyframe.setCenterPointF(new PointF((float) center.optDouble(0, 0.5), (float) center.optDouble(1, 0.5)));
        }
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if (keyframe == null) {
            // Before any read or set, or after setKeyframe(null), the json stays empty.
            return object;
        }
        try {
            object.put("type", keyframe.getBlurType().name());
            object.put("intensity", keyframe.getIntensity());
            object.put("innerRadius", keyframe.getInnerRadius());
            object.put("atTime", keyframe.getAtTime());
            // The centre goes out as [x, y], the form readJson reads back.
            JSONArray center = new JSONArray();
            center.put(keyframe.getCenterPointF().x);
            center.put(keyframe.getCenterPointF().y);
            object.put("center", center);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public BlurKeyframe getBlurKeyframe() {
        return keyframe == null ? null : keyframe.copy();
    }

    public void setKeyframe(BlurKeyframe keyframe) {
        this.keyframe = keyframe == null ? null : keyframe.copy();
    }
}
