package com.dalrivio.publik.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvovik.model.FontInfo;
import com.pelvovik.model.ICategoryApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The font lists last shown, kept on the device for when the server can't be reached: the list of
 * a server url (fonts with a file to download) apart from the list of downloaded fonts.
 */
public class FontManager {
    private static final String PREFS = "publik_fonts";
    private static FontManager instance;
    private SharedPreferences prefs;

    private FontManager() {
    }

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }

    private static String key(boolean fromPath) {
        return fromPath ? "path" : "local";
    }

    /**
     * The list kept (empty before init or when none was kept).
     */
    public ArrayList<FontInfo> getFonts(boolean fromPath) {
        ArrayList<FontInfo> fonts = new ArrayList<>();
        if (prefs == null) {
            return fonts;
        }
        try {
            JSONArray array = new JSONArray(prefs.getString(key(fromPath), "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FontInfo info;
                if (item.has("file")) {
                    info = new FontInfo(new ICategoryApi(item.getString("file"), item.optString("cover"), item.optString("name")));
                } else {
                    info = new FontInfo();
                    info.key = item.optString("key");
                    info.name = item.optString("name");
                    info.setLocalPath(item.optString("path"));
                }
                fonts.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fonts;
    }

    /**
     * Keeps the list (a server's when its fonts have files to download), without the built-in
     * default font.
     */
    public void saveFonts(ArrayList<FontInfo> fonts) {
        if (prefs == null || fonts == null) {
            return;
        }
        JSONArray array = new JSONArray();
        boolean fromPath = false;
        try {
            for (FontInfo info : fonts) {
                if ("defaultttf".equals(info.key)) {
                    continue;
                }
                JSONObject item = new JSONObject();
                ICategoryApi api = info.getCategoryApi();
                if (api != null) {
                    fromPath = true;
                    item.put("file", api.getFile()).put("cover", api.getCover()).put("name", api.getName());
                } else {
                    item.put("key", info.key).put("name", info.name).put("path", info.getLocalPath());
                }
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(key(fromPath), array.toString()).apply();
    }
}
