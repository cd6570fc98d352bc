/*
 * Holds one equalizer band's frequency and gain, reads and writes them as JSON, and builds an
 * EqualizerItem from them on demand.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateEqualizer implements BaseInfo<EqualizerItem> {
    private static final String KEY_FREQUENCY = "frequency";
    private static final String KEY_GAIN = "gain";
    private int frequency;
    private float gain;

    /**
     * Built on the first getData call from the fields as they are at that moment; later calls
     * return the same object.
     */
    private EqualizerItem mEqualizer;

    /**
     * An equalizer band has no files, so moving reports success without doing anything.
     */
    @Override
    public ResultInfo moveFile(String srcFolderPath, String copyPath, String toPath) {
        return new ResultInfo();
    }

    /**
     * Missing keys give frequency 0 and gain NaN, which are the optInt and optDouble defaults.
     */
    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        frequency = jsonObject.optInt(KEY_FREQUENCY);
        gain = (float) jsonObject.optDouble(KEY_GAIN);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_FREQUENCY, frequency);
            object.put(KEY_GAIN, gain);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        return object;
    }

    @Override
    public EqualizerItem getData(String srcFolderPath) {
        if (mEqualizer == null) {
            mEqualizer = new EqualizerItem(frequency, gain);
        }
        return mEqualizer;
    }

    @Override
    public boolean setData(EqualizerItem equalizerItem) {
        if (equalizerItem == null)
            return false;
        frequency = equalizerItem.getFrequency();
        gain = equalizerItem.getGain();
        return true;
    }
}
