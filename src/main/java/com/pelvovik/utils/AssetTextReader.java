package com.pelvovik.utils;

import android.text.TextUtils;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the texts the editor's lists are built from: the server's JSON for a kind of data
 * ({@code {"code":0,"data":[...]}}), and the app key the requests carry. Each request is a
 * blocking POST; call it off the main thread. A failed request gives null.
 */
public final class AssetTextReader {

    private static String appKey = "";
    private static boolean english;

    private AssetTextReader() {
    }

    /** The key the app was started with (SdkEntry.initialize). */
    public static void setAppKey(String key) {
        appKey = key == null ? "" : key;
    }

    public static String getAppKey() {
        return appKey;
    }

    /** The app key, as the draft uploader's credential. */
    public static String readText() {
        return appKey;
    }

    /** Whether the requests ask for English names. */
    public static void setEnglish(boolean isEnglish) {
        english = isEnglish;
    }

    public static boolean isEnglish() {
        return english;
    }

    /** The data of {@code type} at {@code url}. */
    public static String readText(String url, String type) {
        return request(url, new NameValuePair("type", type));
    }

    /** Whether the function named {@code name} is switched on, as the server at {@code url} says. */
    public static String getFunctionStatus(String url, String name) {
        return request(url, new NameValuePair("type", "function"), new NameValuePair("name", name));
    }

    /** The items of category {@code category} of {@code type} at {@code url}. */
    public static String getSortData(String url, String type, String category) {
        return request(url, new NameValuePair("type", type), new NameValuePair("category", category));
    }

    private static String request(String url, NameValuePair... extra) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<NameValuePair> params = new ArrayList<>();
        for (NameValuePair p : extra) {
            params.add(p);
        }
        params.add(new NameValuePair("os", "android"));
        params.add(new NameValuePair("appkey", appKey));
        params.add(new NameValuePair("lang", english ? "en" : "zh"));
        try {
            return HttpClient.post(url, params.toArray(new NameValuePair[0]));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
