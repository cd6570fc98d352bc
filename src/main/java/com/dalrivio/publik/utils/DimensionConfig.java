/*
 * Shares size values through public static fields; the first getInstance call replaces the width
 * and height defaults of 160 and 90 with 40dp in pixels, so reads before then see the defaults.
 */
package com.dalrivio.publik.utils;

import android.content.Context;

import com.alvaza.base.lib.utils.CoreUtils;

public class DimensionConfig {
    public static int width = 160;
    public static int height = 90;
    public static int step = 1;
    public static float scale = 1f;
    public static int spacing = 20;

    private static DimensionConfig instance;

    public static DimensionConfig getInstance(Context context) {
        if (instance == null)
            instance = new DimensionConfig(context);
        return instance;
    }

    private DimensionConfig(Context context) {
        height = CoreUtils.dip2px(context, 40);
        width = CoreUtils.dip2px(context, 40);
    }
}
