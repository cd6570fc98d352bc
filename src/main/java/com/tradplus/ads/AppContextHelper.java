/*
 * Returns the app key held in the static AppKeyHolder.appKey field.
 */
package com.tradplus.ads;

import android.content.Context;

public final class AppContextHelper {
    public static String getAppKey(Context context) {
        return AppKeyHolder.appKey;
    }
}
