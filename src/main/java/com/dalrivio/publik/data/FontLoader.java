package com.dalrivio.publik.data;

import android.content.Context;
import android.text.TextUtils;

import com.dalrivio.publik.data.listener.DownloadCallback;
import com.pelvovik.utils.StoragePaths;
import com.dalrivio.publik.utils.ResourceCache;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.ICategoryApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the font lists the pickers show: the server's font list at a url, or, with no url, the
 * fonts downloaded before (the font folder). Lists from a url are kept until release.
 */
public class FontLoader {
    /**
     * The server's type name of the font list.
     */
    public static final String TYPE = "font_family_2";
    private static final Map<String, ArrayList<FontInfo>> loaded = new HashMap<>();

    private FontLoader() {
    }

    /**
     * The fonts of the list at the url ({code: 0, data: [{name, file, cover}]}); null when the
     * list can't be had or read.
     */
    public static synchronized ArrayList<FontInfo> loadFromPath(String url) {
        ArrayList<FontInfo> fonts = loaded.get(url);
        if (fonts != null) {
            return new ArrayList<>(fonts);
        }
        String json = ResourceCache.loadCategoryJson(url, TYPE);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray data = root.getJSONArray("data");
            fonts = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                fonts.add(new FontInfo(new ICategoryApi(item.getString("file"), item.optString("cover"), item.getString("name"))));
            }
            loaded.put(url, fonts);
            return new ArrayList<>(fonts);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The fonts in the font folder, by file name; null when the folder is not set up.
     */
    public static ArrayList<FontInfo> loadOnline(Context context, DownloadCallback callback) {
        String dir = StoragePaths.getTtfDir();
        File[] files = TextUtils.isEmpty(dir) ? null : new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        ArrayList<FontInfo> fonts = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot > 0 ? name.substring(dot + 1).toLowerCase() : "";
            if (file.isFile() && ("ttf".equals(ext) || "otf".equals(ext))) {
                FontInfo info = new FontInfo();
                info.key = name;
                info.name = name.substring(0, dot);
                info.setLocalPath(file.getAbsolutePath());
                fonts.add(info);
            }
        }
        if (callback != null) {
            callback.onRefresh();
        }
        return fonts;
    }

    /**
     * Forgets the lists loaded (leaving the editor).
     */
    public static synchronized void release() {
        loaded.clear();
    }
}
