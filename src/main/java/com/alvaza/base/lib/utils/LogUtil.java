/*
 * Wraps android.util.Log with one shared default tag and one global debug switch. d and i log only
 * after enableDebug(true), while w and e always log. The one-argument forms use the tag set by
 * setTag.
 */
package com.alvaza.base.lib.utils;

import android.util.Log;

/**
 * The engine's log: debug and info lines only while debugging is on, warnings and errors always.
 */
public class LogUtil {

    private static String sTag = "AlvaZa";
    /**
     * A static switch shared by all callers; it is off until enableDebug(true) is called.
     */
    private static boolean sDebug = false;

    public static void enableDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * A null tag is ignored, so the default tag never becomes null.
     */
    public static void setTag(String tag) {
        if (tag != null) {
            sTag = tag;
        }
    }

    public static void d(String msg) {
        d(sTag, msg);
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(sTag, msg);
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        w(sTag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(sTag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
