/*
 * Tells the vendor system (MIUI, EMUI, Flyme, ColorOS-style OPPO, vivo, Smartisan, 360) from
 * vendor system properties and Build fields. Each check is true when either its property or its
 * name check matches.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Tells the vendor system the device runs (from its system properties and manufacturer).
 */
public class OSUtil {

    /**
     * Calls android.os.SystemProperties.get by reflection, since that class is not in the public
     * SDK. Any failure and a null result both come back as an empty string, which the callers read
     * as absent.
     */
    private static String getProp(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean manufacturer(String... names) {
        // The name is lower-cased in Locale.ROOT, so the result does not depend on the device
        // language. Matching is by substring, so a manufacturer "Xiaomi Inc" would match "xiaomi".
        String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (m.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name")) || manufacturer("xiaomi");
    }

    public static boolean isEmui() {
        return !TextUtils.isEmpty(getProp("ro.build.version.emui")) || manufacturer("huawei");
    }

    public static boolean isFlyme() {
        // Flyme has no property check. Either the build display string or the manufacturer
        // decides.
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase(Locale.ROOT);
        return display.contains("flyme") || manufacturer("meizu");
    }

    public static boolean isOppo() {
        return !TextUtils.isEmpty(getProp("ro.build.version.opporom")) || manufacturer("oppo");
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(getProp("ro.vivo.os.version")) || manufacturer("vivo");
    }

    public static boolean isSmartisan() {
        return !TextUtils.isEmpty(getProp("ro.smartisan.version")) || manufacturer("smartisan");
    }

    public static boolean is360() {
        // Only the manufacturer is checked, and any name containing "360" counts.
        return manufacturer("qiku", "360");
    }
}
