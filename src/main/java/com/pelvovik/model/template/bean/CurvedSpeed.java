package com.pelvovik.model.template.bean;

import com.alvaza.models.SpeedCurvePoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One point of a template sound's speed curve: where along the sound (0..1) and the speed there.
 */
public class CurvedSpeed {
    private static final String KEY_TIME = "timeFactor";
    private static final String KEY_SPEED = "speed";
    private float timeFactor;
    private float speed = 1f;

    public boolean readJson(JSONObject object) {
        if (object == null || !object.has(KEY_TIME) || !object.has(KEY_SPEED)) {
            return false;
        }
        timeFactor = (float) object.optDouble(KEY_TIME);
        speed = (float) object.optDouble(KEY_SPEED);
        return true;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_TIME, timeFactor);
            object.put(KEY_SPEED, speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void setData(SpeedCurvePoint point) {
        timeFactor = point.timeFactor;
        speed = point.speed;
    }

    /**
     * @param folder the template's folder (a point names no file)
     */
    public SpeedCurvePoint getData(String folder) {
        return new SpeedCurvePoint(timeFactor, speed);
    }
}
