/*
 * Converts an effect's uniform params and key frames between the engine's objects and a template's
 * JSON. init and readKF read arrays back. They skip entries that are not objects and fill missing
 * numbers with defaults. toJson and toKFJson write them, and toJson leaves out params that a
 * repeat entry holds. readKF reuses init for each key frame's params, and the private
 * toJson(UniformParam) writes both plain and key-frame params, so reading and writing share one
 * param layout.
 */
package com.pelvovik.model.template;

import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;
import com.pelvovik.model.ItemEffectRepeat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect's params and key frames in a template's json: a param is its name, its type and its
 * frames ({"time", "value"}); a key frame its time, speed and params.
 */
public class EffectHelper {
    private static final String KEY_UNIFORM_PARAM = "uniformParam";
    private static final String KEY_KEYFRAME = "animates";
    private static final String KEY_PARAM_NAME = "paramName";
    private static final String KEY_TYPE = "type";
    private static final String KEY_FRAMES = "frameArray";
    private static final String KEY_TIME = "time";
    private static final String KEY_VALUE = "value";
    private static final String KEY_AT_TIME = "atTime";
    private static final String KEY_SPEED = "speed";

    private EffectHelper() {
    }

    public static ArrayList<UniformParam> init(JSONArray array) {
        ArrayList<UniformParam> list = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // A param without a type is read as "float".
            UniformParam param = new UniformParam(item.optString(KEY_PARAM_NAME), item.optString(KEY_TYPE, "float"));
            JSONArray frames = item.optJSONArray(KEY_FRAMES);
            for (int j = 0; frames != null && j < frames.length(); j++) {
                JSONObject frame = frames.optJSONObject(j);
                if (frame != null) {
                    // A frame missing its time or value gets 0 for it.
                    param.addFrame(new UniformParam.Frame((float) frame.optDouble(KEY_TIME, 0),
                            (float) frame.optDouble(KEY_VALUE, 0)));
                }
            }
            list.add(param);
        }
        return list;
    }

    /**
     * Writes the params, but those of the repeated items (which the repeat array holds).
     */
    public static void toJson(List<UniformParam> params, List<ItemEffectRepeat> repeats, JSONObject json) throws JSONException {
        // Null params write no key at all, while an empty list writes an empty array.
        if (params == null) {
            return;
        }
        List<UniformParam> repeated = new ArrayList<>();
        if (repeats != null) {
            for (ItemEffectRepeat repeat : repeats) {
                repeated.addAll(repeat.getEffectRepeatList());
            }
        }
        JSONArray array = new JSONArray();
        for (UniformParam param : params) {
            // contains compares with UniformParam's equals. For example, with params A, B and C
            // where one repeat holds B, the array gets A and C.
            if (!repeated.contains(param)) {
                array.put(toJson(param));
            }
        }
        json.put(KEY_UNIFORM_PARAM, array);
    }

    private static JSONObject toJson(UniformParam param) throws JSONException {
        JSONObject item = new JSONObject();
        item.put(KEY_PARAM_NAME, param.getParamName());
        // The type is always written as "float", whatever the param holds, so init reads every
        // written param back as float.
        item.put(KEY_TYPE, "float");
        JSONArray frames = new JSONArray();
        for (UniformParam.Frame frame : param.getFrameArray()) {
            JSONObject f = new JSONObject();
            f.put(KEY_TIME, frame.getAtTime());
            f.put(KEY_VALUE, frame.value);
            frames.put(f);
        }
        item.put(KEY_FRAMES, frames);
        return item;
    }

    public static void toKFJson(List<EffectKeyFrame> keyFrames, JSONObject json) throws JSONException {
        // Null or empty key frames leave the "animates" key absent.
        if (keyFrames == null || keyFrames.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (EffectKeyFrame keyFrame : keyFrames) {
            JSONObject item = new JSONObject();
            item.put(KEY_AT_TIME, keyFrame.getAtTime());
            item.put(KEY_SPEED, keyFrame.getSpeed());
            JSONArray params = new JSONArray();
            for (UniformParam param : keyFrame.getUniformParamList()) {
                params.put(toJson(param));
            }
            item.put(KEY_UNIFORM_PARAM, params);
            array.put(item);
        }
        json.put(KEY_KEYFRAME, array);
    }

    public static List<EffectKeyFrame> readKF(JSONArray array) {
        List<EffectKeyFrame> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            EffectKeyFrame keyFrame = new EffectKeyFrame((float) item.optDouble(KEY_AT_TIME, 0));
            // A missing speed reads as 1 and a missing atTime as 0.
            keyFrame.setSpeed((float) item.optDouble(KEY_SPEED, 1));
            // Each key frame's params go through init, so they get the same defaults and skipping
            // rules as top-level params.
            keyFrame.getUniformParamList().addAll(init(item.optJSONArray(KEY_UNIFORM_PARAM)));
            list.add(keyFrame);
        }
        return list;
    }
}
