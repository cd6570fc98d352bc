/*
 * Decides from android.os.Build values whether the current device can use two features,
 * all-key-frame output and rgbx image reading, by matching the upper-cased brand and model against
 * fixed tables and against runtime lists that callers fill through the add methods. Each entry
 * pairs an exact brand with a model fragment, and isExists does the matching for both features.
 * Runtime entries are stored as brand and product joined by a separator string and split back
 * apart during each check. They therefore affect only checks made after they are added, and they
 * last until the matching clear method resets the list.
 */
package com.alvaza.base.lib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public final class DeviceSupportUtils {

    /**
     * Each row is {brand, model fragment}. A fragment matches every model that contains it, so a
     * row {B, "FRD"} flags brand B with model FRD-AL10 but not the same model under another brand.
     */
    private static final String[][] allKeyFrameBlacklist = {{"HUAWEI", "HUAWEI P6"}, {"HUAWEI", "NEXUS"},
            {"HUAWEI", "ALE"}, {"HUAWEI", "EVA"}, {"HUAWEI", "VIE"}, {"HUAWEI", "LON-AL"}, {"HUAWEI", "MHA-AL"},// 华为
            {"HONOR", "STF"}, {"HONOR", "DUK"}, {"HONOR", "KNT"}, {"HONOR", "H60"}, {"HONOR", "FRD"},
            {"HONOR", "PRA"},// 华为
            {"HUAWEI", "MT"}, {"HUAWEI", "NXT"},// 华为
    };
    private static final String[][] rgbxBlacklist = {{"SAMSUNG", "N7100"}};
    /**
     * Created on the first add call and set back to null by clear(). While it is null, only the
     * fixed table decides the result.
     */
    private static ArrayList<String> unAllKeyFrameList;
    private static ArrayList<String> unRgbxList;

    /**
     * 清空不支持全关键帧的设备列表
     */
    public static void clear() {
        // Only the all-key-frame list is reset here. unRgbxList has its own clearUnRgbxList.
        if (unAllKeyFrameList != null) {
            unAllKeyFrameList.clear();
            unAllKeyFrameList = null;
        }
    }

    public static void addUnSupportAllKeyFrameDevice(String brand, String product) {
        // Empty brand or product is ignored. The checks compare against upper-cased Build values,
        // so only upper-case entries can match. A duplicate entry is stored again but changes
        // nothing, because the lookup stops at the first match.
        if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(product)) {
            return;
        }
        if (unAllKeyFrameList == null) {
            unAllKeyFrameList = new ArrayList<>();
        }
        // The separator contains regex metacharacters such as ^ and ., which is why the checks
        // split it with Pattern.quote rather than the raw string.
        unAllKeyFrameList.add(brand + "^!___.^" + product);
    }

    public static boolean checkSupportAllKeyFrame() {
        // Any hardware name containing HI after upper-casing is reported unsupported before either
        // table is consulted.
        String hardware = Build.HARDWARE.toUpperCase(Locale.getDefault());
        if (!TextUtils.isEmpty(hardware) && hardware.contains("HI")) {
            return false;
        }
        String brand = Build.BRAND.toUpperCase(Locale.getDefault());
        String model = Build.MODEL.toUpperCase(Locale.getDefault());
        if (allKeyFrameBlacklist != null) {
            int len = allKeyFrameBlacklist.length;
            if (len > 0) {
                boolean supported = true;
                for (int i = 0; i < len; i++) {
                    if (isExists(allKeyFrameBlacklist[i], brand, model)) {
                        supported = false;
                        break;
                    }
                }
                // Runtime entries are read only when the fixed table gave no match.
                if (supported && unAllKeyFrameList != null) {
                    int sizea = unAllKeyFrameList.size();
                    if (sizea > 0) {
                        String[] strArr = null;
                        for (int i = 0; i < sizea; i++) {
                            try {
                                strArr = unAllKeyFrameList.get(i).split(Pattern.quote("^!___.^"));
                            } catch (Exception e) {
                                // A failed split leaves strArr null, which isExists treats as no
                                // match.
                                strArr = null;
                            }
                            if (isExists(strArr, brand, model)) {
                                supported = false;
                                break;
                            }
                        }
                    }
                }
                return supported;
            }

        }
        return true;
    }

    /**
     * The brand must be equal while the model only has to contain the fragment. A null array never
     * matches.
     */
    public static boolean isExists(String[] strArr, String brand, String model) {
        return strArr != null && strArr[0].equals(brand) && model.contains(strArr[1]);
    }

    public static String getDeviceID() {
        // Builds a 15-character string: the literal 35 followed by the last decimal digit of the
        // length of 13 Build fields, in this fixed order. Because % binds before string +, each
        // term appends one digit; a BOARD of length 12 adds 2 and a BRAND of length 7 adds 7.
        // Devices whose field lengths agree produce the same value.
        return "35" + (Build.BOARD.length() % 10) + Build.BRAND.length() % 10
                + (Build.CPU_ABI.length() % 10) + Build.DEVICE.length() % 10
                + (Build.DISPLAY.length() % 10) + Build.HOST.length() % 10
                + (Build.ID.length() % 10) + Build.MANUFACTURER.length() % 10
                + (Build.MODEL.length() % 10) + Build.PRODUCT.length() % 10
                + (Build.TAGS.length() % 10) + Build.TYPE.length() % 10
                + (Build.USER.length() % 10);
    }

    public static void clearUnRgbxList() {
        if (unRgbxList != null) {
            unRgbxList.clear();
            unRgbxList = null;
        }
    }

    public static void addUnSupportRgbxIRDevice(String brand, String product) {
        // Same rules as addUnSupportAllKeyFrameDevice: empty input is ignored and only upper-case
        // entries can match.
        if (TextUtils.isEmpty(brand) || TextUtils.isEmpty(product)) {
            return;
        }
        if (unRgbxList == null) {
            unRgbxList = new ArrayList<>();
        }
        unRgbxList.add(brand + "^!___.^" + product);
    }

    private static boolean checkRgbxSupport() {
        String brand = Build.BRAND.toUpperCase(Locale.getDefault());
        String model = Build.MODEL.toUpperCase(Locale.getDefault());
        // A device reporting an empty brand or model is treated as supported.
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(brand)) {
            return true;
        }
        if (rgbxBlacklist != null) {
            int len2 = rgbxBlacklist.length;
            if (len2 > 0) {
                boolean supported = true;
                for (int i = 0; i < len2; i++) {
                    if (isExists(rgbxBlacklist[i], brand, model)) {
                        supported = false;
                        break;
                    }
                }
                if (supported && unRgbxList != null) {
                    int sizea = unRgbxList.size();
                    if (sizea > 0) {
                        String[] strArr = null;
                        for (int i = 0; i < sizea; i++) {
                            try {
                                strArr = unRgbxList.get(i).split(Pattern.quote("^!___.^"));
                            } catch (Exception e) {
                                strArr = null;
                            }
                            if (isExists(strArr, brand, model)) {
                                supported = false;
                                break;
                            }
                        }
                    }
                }
                return supported;
            }

        }
        return true;
    }

    public static int getImageReaderFormat() {
        // Returns 2 when checkRgbxSupport passes and 1 when the device is listed in either rgbx
        // list.
        return checkRgbxSupport() ? 2 : 1;
    }
}
