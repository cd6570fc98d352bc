/*
 * Speech-recognition request that adds a JSON extra asking for SRT subtitles in the given
 * language, with a fixed method and a medium model.
 */
package com.tradplus.ads;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WhisperSubtitleRequest extends BasePrivateAsr {
    private final String language;

    public WhisperSubtitleRequest(String language) {
        this.language = language;
    }

    @Override
    JSONObject buildExtra() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("format", "srt");
        // A null or empty language falls back to en.
        obj.put("language", TextUtils.isEmpty(language) ? "en" : language);
        obj.put("method", "faster-whisper");
        obj.put("model", "medium");
        return obj;
    }
}
