/*
 * Builds a user-agent string once and caches it. It starts from the http.agent system property or,
 * when that is empty, from the OS name, Android release, device model and build ID. Non-ASCII
 * characters become '?', and the result gets a fixed SDK name and version prefix.
 */
package com.tradplus.ads;

import android.os.Build;
import android.text.TextUtils;

public class UserAgent {

    private static String sUserAgent;

    public static String buildUserAgent() {
        String userAgent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "(" + System.getProperty("os.name") + "/Android "
                    + Build.VERSION.RELEASE + "/" + Build.MODEL + "/"
                    + Build.ID + ")";
        }

        // Replacing non-ASCII characters keeps the value within ASCII; a model name with an
        // accented letter gets '?' in that place.
        return userAgent.replaceAll("[^\\p{ASCII}]", "?");
    }

    public static String getUserAgent() {
        // The first call builds and stores the value, and later calls return it unchanged.
        if (sUserAgent == null) {
            sUserAgent = "aliyun-log-sdk-android/" + getSdkVersion() + "/" + buildUserAgent();
        }
        return sUserAgent;
    }

    public static String getSdkVersion() {
        return "2.0.0";
    }
}
