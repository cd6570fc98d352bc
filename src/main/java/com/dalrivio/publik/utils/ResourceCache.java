package com.dalrivio.publik.utils;

import android.text.TextUtils;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.utils.CloudApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The material lists of the server (a type's categories, a category's items) as JSON, each kept in
 * the app's cache folder when it comes, so the last copy answers while the server can't.
 */
public class ResourceCache {

    private ResourceCache() {
    }

    /**
     * The list of the type (e.g. "font_family_2") from the url; the cached copy when the server
     * gives nothing; null when neither has one.
     */
    public static String loadCategoryJson(String url, String type) {
        return cached(url + "|" + type, TextUtils.isEmpty(url) ? null : CloudApi.postType(url, type));
    }

    /**
     * The list of the type that the given version of the materials can use (e.g. 146 for the
     * subtitle and sticker styles).
     */
    public static String loadCategoryJsonWithType(String url, String type, int ver) {
        return cached(url + "|" + type + "|" + ver, TextUtils.isEmpty(url) ? null : CloudApi.postType(url, type, ver));
    }

    /**
     * The items of one category of the type.
     */
    public static String loadSubCategoryJson(String url, String type, String category) {
        return cached(url + "|" + type + "|" + category,
                TextUtils.isEmpty(url) ? null : CloudApi.postCategory(url, type, category));
    }

    /**
     * Whether items are shown as their category's first letter and a number instead of their own
     * names: the server names its materials in Chinese, so other languages get the short labels.
     */
    public static boolean useIndexedLabels() {
        return !Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    private static String cached(String key, String fresh) {
        File file = cacheFile(key);
        if (!TextUtils.isEmpty(fresh)) {
            if (file != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(fresh.getBytes("UTF-8"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return fresh;
        }
        return file != null && file.exists() ? FileUtils.readTxtFile(file) : null;
    }

    private static File cacheFile(String key) {
        if (CoreUtils.getContext() == null) {
            return null;
        }
        File dir = new File(CoreUtils.getContext().getCacheDir(), "resource_lists");
        return dir.isDirectory() || dir.mkdirs() ? new File(dir, MD5.getMD5(key) + ".json") : null;
    }
}
