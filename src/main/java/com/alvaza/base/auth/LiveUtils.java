package com.alvaza.base.auth;

import android.content.Context;

/**
 * Stand-in for the live module's licence set-up, part of the SDK's licence check: it asks no
 * licence server and always refuses, so live streaming stays unlicensed.
 */
public final class LiveUtils {

    private LiveUtils() {
    }

    /**
     * Registers nothing: the stand-in sends the key and secret nowhere.
     */
    public static void initApp(Context context, String appKey, String appSecret) {
    }
}
