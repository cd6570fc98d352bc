/*
 * Holds an API key, a secret and a token callback in static fields; each init call replaces all
 * three for the whole process.
 */
package com.tradplus.ads;

import com.dalrivio.api.callback.TokenCallback;

public class SdkTokenStore {
    private static String apiKey;
    private static String apiSecret;
    private static TokenCallback callback;

    public static void init(String apiKey, String apiSecret, TokenCallback callback) {
        SdkTokenStore.apiKey = apiKey;
        SdkTokenStore.apiSecret = apiSecret;
        SdkTokenStore.callback = callback;
    }
}
