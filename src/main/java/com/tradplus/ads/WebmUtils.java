/*
 * Treats any non-empty URL that contains webm anywhere, not only as its extension, as WebM.
 */
package com.tradplus.ads;

import android.text.TextUtils;

public class WebmUtils {

    public static boolean isWebm(String url) {
        return !TextUtils.isEmpty(url) && url.contains("webm");
    }
}
