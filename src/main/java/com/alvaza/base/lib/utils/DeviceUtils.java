/*
 * Detects notched screens by asking several sources in turn. These are a system property read
 * through reflection on android.os.SystemProperties, two device utility classes loaded by name
 * through reflection, and a package-manager system feature. Reflection failures are logged through
 * LogUtil and read as no notch. As a result, hasNotchScreen returns true only when one of these
 * sources positively reports a notch.
 */
package com.alvaza.base.lib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceUtils {

    /**
     * 圆角屏
     */
    public static final int VIVO_FILLET = 0x00000008;

    /**
     * 刘海屏
     */
    public static final int VIVO_NOTCH = 0x00000020;

    /**
     * @param context Activity
     * @return 是否是刘海屏
     */
    public static boolean hasNotchScreen(Activity context) {
        // The checks run left to right and stop at the first true. The property check does real
        // work only when isXiaomi is true. isAndroidP always returns null, so its term never makes
        // the result true.
        return (getInt("ro.miui.notch", context) == 1 || hasNotchAtHuawei(context) || hasNotchAtOPPO(context)
                || hasNotchAtVivo(context) || isAndroidP(context) != null);
    }

    /**
     * Android P 刘海判断，当前始终返回 null
     *
     * @param activity Activity
     */
    public static Object isAndroidP(Activity activity) {
        return null;
    }

    /**
     * @param key 属性名
     * @return int 反射手机属性
     */
    public static int getInt(String key, Activity context) {
        int result = 0;
        // Other manufacturers skip reflection and get 0.
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressLint("PrivateApi")
                Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                Method getInt = SystemProperties.getMethod("getInt", String.class, int.class);
                // Calls the static SystemProperties.getInt(key, 0), so a property that is not set
                // yields 0. Any caught failure also leaves result at 0.
                result = (Integer) getInt.invoke(SystemProperties, new String(key), new Integer(0));
            } catch (ClassNotFoundException e) {
                LogUtil.i("DeviceUtils", "isXiaomi: ClassNotFoundException:" + e);
            } catch (NoSuchMethodException e) {
                LogUtil.i("DeviceUtils", "isXiaomi:NoSuchMethodException:" + e);
            } catch (IllegalAccessException e) {
                LogUtil.i("DeviceUtils", "isXiaomi:IllegalAccessException:" + e);
            } catch (IllegalArgumentException e) {
                LogUtil.i("DeviceUtils", "isXiaomi:IllegalArgumentException:" + e);
            } catch (InvocationTargetException e) {
                LogUtil.i("DeviceUtils", "isXiaomi:InvocationTargetException:" + e);
            }
        }
        return result;
    }

    /**
     * 华为刘海屏全面屏判断
     *
     * @param context Context
     * @return 是否刘海屏全面屏
     */
    public static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Invoked as a static method with no arguments, and the Boolean result is unboxed into
            // ret.
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            LogUtil.i("DeviceUtils", "hasNotchAtHuawei:ClassNotFoundException " + e);
        } catch (NoSuchMethodException e) {
            LogUtil.i("DeviceUtils", "hasNotchAtHuawei:NoSuchMethodException " + e);
        } catch (Exception e) {
            LogUtil.i("DeviceUtils", "hasNotchAtHuawei:Exception " + e);
        } finally {
            // Returning from finally discards any throwable, including ones the catch blocks do
            // not name, so every failure path ends with the initial false.
            return ret;
        }
    }


    /**
     * Vivo 刘海屏全面屏判断
     *
     * @param context Context
     * @return 是否刘海屏全面屏
     */
    public static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class<?> FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // Asks the loaded class whether the VIVO_NOTCH flag is supported. Devices without the
            // class land in ClassNotFoundException and report false.
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            LogUtil.i("DeviceUtils", "hasNotchAtVivo:ClassNotFoundException:" + e);
        } catch (NoSuchMethodException e) {
            LogUtil.i("DeviceUtils", "hasNotchAtVivo:NoSuchMethodException:" + e);
        } catch (Exception e) {
            LogUtil.i("DeviceUtils", "hasNotchAtVivo:Exception:" + e);
        } finally {
            return ret;
        }
    }

    /**
     * OPPO 刘海屏判断
     *
     * @param context Context
     * @return 是否刘海屏全面屏
     */
    public static boolean hasNotchAtOPPO(Context context) {
        // Answers from the system features the package manager declares, without reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 是否是小米
     *
     * @return 制造商是否为小米
     */
    public static boolean isXiaomi() {
        // An exact, case-sensitive comparison with Build.MANUFACTURER.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
}
