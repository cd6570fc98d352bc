/*
 * Builds the font list from a JSON text read through AssetTextReader and attaches a local file
 * path to each font that is already on disk. A static path-to-Typeface map ensures each font file
 * is loaded once. loadTtfInfos first looks for a font among the favorite records by matching their
 * file against the font url, and falls back to a download path named by the url's MD5.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.utils.AssetTextReader;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TtfCache {
    /**
     * Shared by every caller until clearCache empties it; only paths that existed when first
     * requested are stored.
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    /**
     * Linear search returning the first record whose file equals the font url, or null when none
     * does.
     */
    private static ICategoryApi findMatchingApi(ArrayList<ICategoryApi> apiList, TtfInfo ttfInfo) {
        int size = apiList.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                return null;
            }
            ICategoryApi api = apiList.get(i);
            if (api.getFile().equals(ttfInfo.url)) {
                return api;
            }
            i++;
        }
    }

    public static ArrayList<TtfInfo> loadTtfInfos(String path, String fileName) {
        String content = AssetTextReader.readText(path, fileName);
        if (!TextUtils.isEmpty(content)) {
            JSONObject json = null;
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A non-zero or missing code rejects the whole file, as does unparseable JSON.
            if (json == null || json.optInt("code", -1) != 0) {
                return null;
            }
            try {
                ArrayList<ICategoryApi> apiList = FavoriteFontDao.getInstance().queryAll();
                JSONArray data = json.getJSONArray("data");
                int length = data.length();
                ArrayList<TtfInfo> ttfInfos = new ArrayList<>();
                // getString throws when an item lacks name, file or cover, and the catch then
                // discards the entire list, not just that item.
                for (int i = 0; i < length; i++) {
                    TtfInfo ttfInfo = new TtfInfo();
                    JSONObject item = data.getJSONObject(i);
                    ttfInfo.code = item.getString("name");
                    ttfInfo.url = item.getString("file");
                    ttfInfo.icon = item.getString("cover");
                    // id comes from the name's hashCode, so two fonts with the same name share an
                    // id; index keeps the position in the data array.
                    ttfInfo.id = ttfInfo.code.hashCode();
                    ttfInfo.index = i;
                    ICategoryApi api = findMatchingApi(apiList, ttfInfo);
                    ttfInfo.local_path = null;
                    ttfInfo.bCustomApi = true;
                    // A favorite whose file is gone leaves local_path null, because the download
                    // path is tried only when no favorite matches.
                    if (api != null) {
                        if (FileUtils.isExist(api.getLocalPath())) {
                            ttfInfo.local_path = api.getLocalPath();
                        }
                    } else {
                        String localPath = StoragePaths.createDownloadFilePath(MD5.getMD5(ttfInfo.url), "ttf");
                        if (FileUtils.isExist(localPath)) {
                            ttfInfo.local_path = localPath;
                        }
                    }
                    ttfInfos.add(ttfInfo);
                }
                return ttfInfos;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static Typeface getTypeface(String path) {
        if (!typefaceCache.containsKey(path)) {
            // A missing or empty path returns null without caching, so a later call retries once
            // the file exists.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                return null;
            }
            typefaceCache.put(path, Typeface.createFromFile(path));
            return typefaceCache.get(path);
        }
        return typefaceCache.get(path);
    }

    public static boolean isHighDensity(Context context) {
        // The 2.01 cutoff means a density of exactly 2.0 counts as not high, while 2.625 or 3.0
        // does.
        return context.getResources().getDisplayMetrics().density > 2.01;
    }

    public static void clearCache() {
        typefaceCache.clear();
    }
}
