package com.alvaza.base.net;

import android.content.Context;

/**
 * Stand-in for the SDK's request token, which is issued under its licence: like the licence
 * check's stand-in it always refuses, so no token is made and servers that ask for one refuse
 * the request.
 */
public final class VEToken {

    private VEToken() {
    }

    /**
     * Returns an empty token.
     */
    public static String createToken(Context context, String appKey, String tokenKey) {
        return "";
    }
}
