/*
 * Stores two string lists, subscription ids and in-app ids, in the private SharedPreferences file
 * "vip_data". Each list is joined into one string with the separator "V11B" and split back on
 * read. initContext must run before any other call, since every read and write goes through the
 * static preferences it sets; otherwise they throw NullPointerException.
 */
package com.synerel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppConfiguration{

    private static SharedPreferences mSharedPreferences;
    private static final String SPLIT_LINE = "V11B";
    private static final String SUB_LIST_KEY = "db_sub_list";
    private static final String INAPP_LIST_KEY = "db_inApp_list";

    public static void initContext(Context context) {
        mSharedPreferences = context.getSharedPreferences("vip_data", 0);
    }

    private static String getData(String key, String value) {
        return mSharedPreferences.getString(key, value);
    }

    public static void updateSubList(List<String> subList) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(SUB_LIST_KEY, list2Str(subList));
        // apply writes to disk asynchronously, though the in-memory value is visible to the next
        // read at once.
        editor.apply();
    }

    public static void updateInAppList(List<String> inAppList) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(INAPP_LIST_KEY, list2Str(inAppList));
        editor.apply();
    }

    public static List<String> getSubList() {
        return str2List(getData(SUB_LIST_KEY, ""));
    }

    public static List<String> getInAppList() {
        return str2List(getData(INAPP_LIST_KEY, ""));
    }

    /**
     * Puts the separator only between items, so ["a","b"] becomes "aV11Bb", and null or an empty
     * list gives "".
     */
    private synchronized static String list2Str(List<String> subOwnedSkus) {
        if (subOwnedSkus == null || subOwnedSkus.size() == 0 ) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        int len = subOwnedSkus.size();
        for (int i = 0; i < len; i++) {
            stringBuffer.append(subOwnedSkus.get(i));
            if (i != len - 1) {
                stringBuffer.append(SPLIT_LINE);
            }
        }

        return stringBuffer.toString();
    }

    private synchronized static List<String> str2List(String str) {

        List<String> arrayList = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return arrayList;
        }
        // split drops trailing empty strings, so ["a",""] stored as "aV11B" reads back as ["a"];
        // items must not contain the separator or they come back split.
        if (str.contains(SPLIT_LINE)) {
            String[] list = str.split(SPLIT_LINE);
            if (list != null) {
                for (String sku : list) {
                    arrayList.add(sku);
                }
            }
        } else {
            arrayList.add(str);
        }

        return arrayList;
    }
}
