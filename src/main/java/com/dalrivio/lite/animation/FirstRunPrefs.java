/*
 * Reads and clears two one-time flags, for first launch and for the first OSD dialog, stored in
 * one private SharedPreferences file. A missing key reads as true until the matching mark method
 * writes false.
 */
package com.dalrivio.lite.animation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 统一管理 {@code veuisdksp} SharedPreferences 中的首次启动/提示标记。
 */

public class FirstRunPrefs {

    // preference file ------------------------------------------------------------

    /** 标记的存储文件名。 */
    private static final String FILE = "veuisdksp";

    // keys -----------------------------------------------------------------------

    private static final String KEY_FIRST_LAUNCH = "isfirst";
    private static final String KEY_OS_DIALOG_FIRST = "OSDisfirst";

    /**
     * Looks up the file on every call and caches nothing.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    // public API -----------------------------------------------------------------

    /** 是否首次启动。 */
    public static boolean isFirstLaunch(Context context) {
        // Defaults to true, so a fresh install counts as a first launch.
        return prefs(context).getBoolean(KEY_FIRST_LAUNCH, true);
    }

    /** 标记首次启动已完成。 */
    public static void markFirstLaunchDone(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putBoolean(KEY_FIRST_LAUNCH, false);
        // apply updates memory at once and writes to disk asynchronously.
        editor.apply();
    }

    /** OSD 提示是否首次显示。 */
    public static boolean isOsDialogFirst(Context context) {
        return prefs(context).getBoolean(KEY_OS_DIALOG_FIRST, true);
    }

    /** 标记 OSD 提示已显示。 */
    public static void markOsDialogShown(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        editor.putBoolean(KEY_OS_DIALOG_FIRST, false);
        editor.apply();
    }
}
