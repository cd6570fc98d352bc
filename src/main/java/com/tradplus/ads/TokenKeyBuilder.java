package com.tradplus.ads;

import com.pelvovik.utils.AssetTextReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key a request token is made from (VEToken.createToken): the app key the SDK was started
 * with and the time of the request, as JSON. The token itself is issued under the licence, whose
 * stand-in refuses, so the servers that ask for one refuse the request.
 */
public class TokenKeyBuilder {

    public String build() throws JSONException {
        JSONObject key = new JSONObject();
        key.put("appkey", AssetTextReader.getAppKey());
        key.put("time", System.currentTimeMillis() / 1000);
        return key.toString();
    }
}
