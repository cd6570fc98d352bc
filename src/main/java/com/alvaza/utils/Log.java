/*
 * Forwards each debug, info, warning and error call, with or without a throwable, unchanged to the
 * matching EditorLog method.
 */
package com.alvaza.utils;

import com.alvaza.internal.editor.utils.EditorLog;

/**
 * 日志类
 */
public class Log {

    /**
     * No level filtering happens here; tag and message reach EditorLog exactly as given.
     */
    public static void d(String tag, String msg) {
        EditorLog.logDebug(tag, msg);
    }

    public static void d(String tag, String msg, Throwable e) {
        EditorLog.logDebug(tag, msg, e);
    }

    public static void i(String tag, String msg) {
        EditorLog.logInfo(tag, msg);
    }

    public static void i(String tag, String msg, Throwable e) {
        EditorLog.logInfo(tag, msg, e);

    }

    public static void w(String tag, String msg) {
        EditorLog.logWarning(tag, msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        EditorLog.logWarning(tag, msg, e);
    }

    public static void e(String tag, String msg) {
        EditorLog.logError(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        EditorLog.logError(tag, msg, e);
    }

}
