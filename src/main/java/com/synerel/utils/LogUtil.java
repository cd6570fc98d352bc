package com.synerel.utils;

import android.util.Log;

/**
 * Logging for the VIP, billing and ads layer.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
