/*
 * Moves a voice choice between template JSON and a TTSItem: type, sort id, voice short name,
 * locale, speed and pitch. isEnable tells callers whether a voice with a name is held.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.tts.TTSItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a TTSItem for template JSON. Without a voice ShortName, no item is created and nothing is
 * written.
 */
public class TemplateTTS {

    private static final String TAG = TemplateTTS.class.getSimpleName();
    private static final String KEY_TTS_TYPE = "type";
    private static final String KEY_TTS_SORT_ID = "sortId";
    private static final String KEY_TTS_SHORT_NAME = "shortName";
    private static final String KEY_TTS_LOCALE = "locale";
    private static final String KEY_TTS_SPEED = "speed";
    private static final String KEY_TTS_PITCH = "pitch";
    private TTSItem mTTSItem;

    public TemplateTTS(TTSItem ttsItem) {
        mTTSItem = ttsItem;
    }

    public TemplateTTS() {

    }


    public TTSItem getTTSItem() {
        return mTTSItem;
    }

    public boolean isEnable() {
        return mTTSItem != null && !TextUtils.isEmpty(mTTSItem.getShortName());
    }

    /**
     * Expects a non-null object. A missing shortName leaves any earlier item in place rather than
     * clearing it.
     */
    public void readJson(JSONObject object) {
        String type = object.optString(KEY_TTS_TYPE);
        String shortName = object.optString(KEY_TTS_SHORT_NAME);
        if (!TextUtils.isEmpty(shortName)) {

            // Missing speed defaults to 1.0 and missing pitch to 0.5.
            float speed = (float) object.optDouble(KEY_TTS_SPEED, 1.0);
            float pitch = (float) object.optDouble(KEY_TTS_PITCH, 0.5);

            mTTSItem = new TTSItem(type, object.optString(KEY_TTS_SORT_ID), shortName, object.optString(KEY_TTS_LOCALE), speed, pitch);
        }

    }

    /**
     * Adds fields into the caller's object and returns true only when all were written; false
     * means no voice was held or a JSON error stopped part way.
     */
    public boolean toJson(JSONObject object) {
        if (mTTSItem == null) {
            return false;
        }
        String ttsType = mTTSItem.getTtsType();
        String shortName = mTTSItem.getShortName();
        if (!TextUtils.isEmpty(shortName)) {
            try {
                object.put(KEY_TTS_TYPE, ttsType);
                object.put(KEY_TTS_SORT_ID, mTTSItem.getSortId());
                object.put(KEY_TTS_SHORT_NAME, shortName);
                object.put(KEY_TTS_LOCALE, mTTSItem.getLocale());
                object.put(KEY_TTS_SPEED, mTTSItem.getSpeed());
                // Pitch is saved only for the sys_tts type; other types reload with the 0.5
                // default.
                if ("sys_tts".equals(ttsType)) {
                    object.put(KEY_TTS_PITCH, mTTSItem.getPitch());
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "TemplateTTS{mTTSItem=" + mTTSItem + '}';
    }
}
