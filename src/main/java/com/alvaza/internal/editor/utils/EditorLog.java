/*
 * Wraps android.util.Log so that debug and info messages are written only when EditorUtils reports
 * debug enabled, while warnings and errors are written regardless of that flag.
 */
package com.alvaza.internal.editor.utils;

import android.util.Log;

public final class EditorLog {

    /**
     * Returns 0 when the message is suppressed, otherwise whatever Log.d returns.
     */
    public static int logDebug(String tag, String msg) {
        int result = 0;
        if (EditorUtils.isDebugEnabled()) {
            result = Log.d(tag, msg);
        }
        return result;
    }

    public static int logDebug(String tag, String msg, Throwable ex) {
        int result = 0;
        if (EditorUtils.isDebugEnabled()) {
            result = Log.d(tag, msg, ex);
        }
        return result;
    }

    /**
     * Errors skip the debug check, so they still appear after init was called with debug off.
     */
    public static int logError(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int logError(String tag, String msg, Throwable ex) {
        return Log.e(tag, msg, ex);
    }

    public static int logWarning(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int logWarning(String tag, String msg, Throwable ex) {
        return Log.w(tag, msg, ex);
    }

    /**
     * Info output uses the same gate as logDebug, so it is silent in non-debug mode.
     */
    public static int logInfo(String tag, String msg) {
        int result = 0;
        if (EditorUtils.isDebugEnabled()) {
            result = Log.i(tag, msg);
        }
        return result;
    }

    public static int logInfo(String tag, String msg, Throwable ex) {
        int result = 0;
        if (EditorUtils.isDebugEnabled()) {
            result = Log.i(tag, msg, ex);
        }
        return result;
    }

}
