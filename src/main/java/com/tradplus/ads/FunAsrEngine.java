package com.tradplus.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private cloud's "funasr" recognizer (Chinese); the cloud answers with an srt file.
 */
public class FunAsrEngine extends BasePrivateAsr {

    @Override
    JSONObject buildExtra() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("format", "srt");
        obj.put("method", "funasr");
        return obj;
    }
}
