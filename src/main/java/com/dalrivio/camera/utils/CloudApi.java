/*
 * Posts form requests to URLs the caller passes in and returns the response body as a string, or
 * null when the request throws. Every request carries the static appKey and language. Call
 * setAppKey and setLanguageEnglish before posting for them to take effect; they default to an
 * empty key and "cn".
 */
package com.dalrivio.camera.utils;

import android.content.Context;

import com.alvaza.AlvaZa;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;

/**
 * api接口
 */
public class CloudApi {

    /**
     * 接口请求使用的appKey，默认为空
     */
    private static String appKey =  "";


    /**
     * Sent as the lang parameter; this class only ever sets it to "cn" or "en".
     */
    private static String language = "cn";

    public static void setLanguageEnglish(boolean isEnglish) {
        language = isEnglish ? "en" : "cn";
    }

    /**
     * The ver parameter is the engine's version code as a string. Any exception, including a
     * network failure, is printed and turned into null, so callers must check the result for null.
     */
    public static String postType(String url, String type) {
        try {
            String result = HttpClient.post(url, new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey), new NameValuePair("os", "android"),
                    new NameValuePair("ver", AlvaZa.getVersionCode() + ""),new NameValuePair("lang", language));

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The type's list for the given version ("ver") instead of the engine's.
     */
    public static String postType(String url, String type, int ver) {
        try {
            return HttpClient.post(url, new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey), new NameValuePair("os", "android"),
                    new NameValuePair("ver", ver + ""), new NameValuePair("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String postCategory(String url, String type, String category) {
        try {
            String result = HttpClient.post(url, new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey), new NameValuePair("os", "android"),
                    new NameValuePair("ver", AlvaZa.getVersionCode() + ""), new NameValuePair("category", category),new NameValuePair("lang", language));

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other requests, this one sends no ver parameter and adds page_num instead, so
     * page 2 is sent as "2".
     */
    public static String postCategoryPage(String url, String type, String category, int pageNum) {
        try {
            String result = HttpClient.post(url, new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey), new NameValuePair("os", "android"),
                     new NameValuePair("category", category),new NameValuePair("page_num", "" + pageNum),new NameValuePair("lang", language));

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 设置AppKey
     */
    public static void setAppKey(String key, Context context) {
        // Stored in the static field, so the key applies to every later request in the process.
        appKey = key;

    }

    public static String getFilterCubeType() {
        return "filter_cube";
    }

}
