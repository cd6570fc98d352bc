/*
 * Holds UI sizes, theme colors and a scale factor in static fields that the whole app reads
 * directly. The fields start with fixed numbers and are overwritten with pixel sizes and resource
 * colors the first time getInstance is called with a Context, so values read earlier are the
 * unconverted defaults.
 */
package com.dalrivio.publik.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

public class UiConfig {
    /**
     * These startup numbers stay in place until the first getInstance call replaces them with
     * converted pixel sizes.
     */
    public static int toolbarHeight = 60;
    public static int toolbarItemWidth = 60;
    public static int toolbarItemHeight = 60;
    public static int menuItemWidth = 40;
    public static int menuItemHeight = 40;

    public static int panelHeight = 80;

    /**
     * All nine theme colors are read from the same R.color.theme_color resource.
     */
    public static int themeColor1;
    public static int themeColor2;
    public static int themeColor3;
    public static int themeColor4;
    public static int themeColor5;
    public static int themeColor6;
    public static int themeColor7;
    public static int themeColor8;
    public static int themeColor9;
    public static float scale = 1;
    /**
     * Also copies the value into ScaleConfig.scale, so both scale fields change together.
     */
    public static void setScale(float value) {
        scale = value;
        ScaleConfig.scale = value;
    }

    public static float dimAlpha = 0.3f;
    private static volatile UiConfig instance = null;

    /**
     * The Context is used only on the first call; later calls return the same instance and ignore
     * their argument.
     */
    public static UiConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (UiConfig.class) {
                if (instance == null) {
                    instance = new UiConfig(context);
                }
            }
        }
        return instance;
    }

    private UiConfig(Context context) {
        // The toolbar sizes are converted with dpToPixel, which takes no Context, while the menu
        // and panel sizes below use dip2px with the given Context.
        toolbarHeight = CoreUtils.dpToPixel(36);
        toolbarItemWidth = CoreUtils.dpToPixel(50);
        toolbarItemHeight = CoreUtils.dpToPixel(54);

        menuItemWidth = CoreUtils.dip2px(context, 40);
        menuItemHeight = CoreUtils.dip2px(context, 40);
        panelHeight = CoreUtils.dip2px(context, 84);

        themeColor1 = ContextCompat.getColor(context, R.color.theme_color);
        themeColor2 = ContextCompat.getColor(context, R.color.theme_color);
        themeColor3 = ContextCompat.getColor(context, R.color.theme_color);
        themeColor4 = ContextCompat.getColor(context, R.color.theme_color);
        themeColor5 = ContextCompat.getColor(context, R.color.theme_color);
        themeColor6 = ContextCompat.getColor(context, R.color.theme_color);
        themeColor7 = ContextCompat.getColor(context,
                R.color.theme_color);
        themeColor8 = ContextCompat.getColor(context, R.color.theme_color);
        themeColor9 = ContextCompat.getColor(context, R.color.theme_color);
    }
    /**
     * Four rows of five increasing numbers each.
     */
    public static final float[][] presetValues = new float[][]{
            new float[]{4f, 4.5f, 5f,5.5f,6f},
            new float[]{8f, 9f, 10f,13f,14f},
            new float[]{14f, 15f, 16f,20f,23f},
            new float[]{20f, 21f, 25f,30f,35f}
            };
}
