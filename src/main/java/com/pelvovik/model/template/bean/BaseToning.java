package com.pelvovik.model.template.bean;

import com.dalrivio.camera.utils.IMediaParamImp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The colour adjustments of a template item (or of a key frame of it) as its json keeps them:
 * brightness, contrast, saturation, sharpness, temperature, tint, exposure, highlights, shadows,
 * vignette, graininess, fade and light. A value the json does not name stays NaN (not set).
 */
public class BaseToning {
    private static final String[] KEYS = {"brightness", "contrast", "saturation", "sharpen", "temperature",
            "tint", "exposure", "highlights", "shadows", "vignette", "graininess", "fade", "lightSensation"};
    private final float[] values = new float[KEYS.length];

    public BaseToning() {
        java.util.Arrays.fill(values, Float.NaN);
    }

    public void readJsonToning(JSONObject object) {
        if (object == null) {
            return;
        }
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = object.has(KEYS[i]) ? (float) object.optDouble(KEYS[i]) : Float.NaN;
        }
    }

    public void toJsonToing(JSONObject object) throws JSONException {
        for (int i = 0; i < KEYS.length; i++) {
            if (!Float.isNaN(values[i])) {
                object.put(KEYS[i], values[i]);
            }
        }
    }

    /**
     * Values of older templates to the current ranges: brightness and contrast from 0..2 to -1..1,
     * temperature from 0..1 (0.5 neutral) to -0.75..0.75 (0 neutral).
     */
    public void upgrade() {
        for (int i = 0; i < 2; i++) {
            if (!Float.isNaN(values[i]) && values[i] >= 0 && values[i] <= 2) {
                values[i] -= 1;
            }
        }
        float temperature = values[4];
        if (!Float.isNaN(temperature) && temperature >= 0 && temperature <= 1) {
            values[4] = temperature == 0.5f || temperature == 0 ? 0 : (temperature - 0.5f) / 0.5f * 0.75f;
        }
    }

    /**
     * Sets the values it has on the adjustments.
     */
    public void toParam(IMediaParamImp param) {
        if (param == null) {
            return;
        }
        if (!Float.isNaN(values[0])) param.setBrightness(values[0]);
        if (!Float.isNaN(values[1])) param.setContrast(values[1]);
        if (!Float.isNaN(values[2])) param.setSaturation(values[2]);
        if (!Float.isNaN(values[3])) param.setSharpen(values[3]);
        if (!Float.isNaN(values[4])) param.setTemperature(values[4]);
        if (!Float.isNaN(values[5])) param.setTintValue(values[5]);
        if (!Float.isNaN(values[6])) param.setExposure(values[6]);
        if (!Float.isNaN(values[7])) param.setHighlightsValue(values[7]);
        if (!Float.isNaN(values[8])) param.setShadowsValue(values[8]);
        if (!Float.isNaN(values[9])) param.setVignette(values[9]);
        if (!Float.isNaN(values[10])) param.setGraininess(values[10]);
        if (!Float.isNaN(values[11])) param.setFade(values[11]);
        if (!Float.isNaN(values[12])) param.setLightSensation(values[12]);
    }

    /**
     * Takes the values of the adjustments.
     */
    public void readConfigValue(IMediaParamImp param) {
        if (param == null) {
            return;
        }
        values[0] = param.getBrightness();
        values[1] = param.getContrast();
        values[2] = param.getSaturation();
        values[3] = param.getSharpen();
        values[4] = param.getTemperature();
        values[5] = param.getTintValue();
        values[6] = param.getExposure();
        values[7] = param.getHighlightsValue();
        values[8] = param.getShadowsValue();
        values[9] = param.getVignette();
        values[10] = param.getGraininess();
        values[11] = param.getFade();
        values[12] = param.getLightSensation();
    }
}
