/*
 * Holds access and refresh tokens in static fields shared across the process. hasToken is true
 * when both tokens are non-empty, or whenever a callback is set, since && binds tighter than ||.
 */
package com.tradplus.ads;

import android.text.TextUtils;

import com.dalrivio.api.callback.TokenCallback;

/**
 * 保存 token
 */
public class TokenManager {
    private static String accessToken;
    private static String refreshToken;
    private static TokenCallback tokenCallback;

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(accessToken) || tokenCallback != null;
    }

    public static void setTokenCallback(TokenCallback tokenCallback) {
        TokenManager.tokenCallback = tokenCallback;
    }

    /**
     * Replaces both tokens; an empty or null value makes hasToken false unless a callback is set.
     */
    public static void setTokens(String token, String accessToken, String refreshToken) {
        TokenManager.accessToken = accessToken;
        TokenManager.refreshToken = refreshToken;
    }
}
