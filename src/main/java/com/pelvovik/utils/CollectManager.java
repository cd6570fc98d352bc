/*
 * Keeps each favourites list in a static ArrayList that mirrors what is stored, so the
 * is...Collected checks are scans in memory. Every add or remove changes the list, then writes the
 * whole list as a new string set and applies it asynchronously. Style changes go to the database
 * instead, and the icon list is rebuilt from it by refreshStyles or getCollectedStyles. The
 * getCollected methods pair the stored names with the full catalogs from the DAOs.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.StyleInfo;
import com.tradplus.ads.EffectFilterDao;
import com.tradplus.ads.CloudEffectDao;
import com.tradplus.ads.StickerDatabase2;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.utils.CameraUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static favourites store. Canvas, effect, filter and font entries live in the "collect"
 * preferences, while styles are stored through StickerDatabase2 and only their icons are held here. init must
 * run before any add, remove or load, because prefs is null until then.
 */
public class CollectManager {

    private static SharedPreferences prefs;// 收藏夹
    private static Context context;
    /**
     * Icons of collected styles, used only for membership checks and rebuilt from the database
     * rather than from prefs.
     */
    private static ArrayList<String> styleIcons = new ArrayList<>();
    private static ArrayList<String> filterNames = new ArrayList<>();
    private static ArrayList<String> effectNames = new ArrayList<>();
    private static ArrayList<String> fontFiles = new ArrayList<>();
    /**
     * Unlike the other lists, canvasPaths is filled only by loadCanvas, not by init.
     */
    private static ArrayList<String> canvasPaths = new ArrayList<>();

    /**
     * The list may hold duplicates, but the stored value is a set, so duplicates collapse on the
     * next load.
     */
    public static void addCanvas(ImageBean info) {
        SharedPreferences.Editor edit = prefs.edit();
        canvasPaths.add(info.getLocalPath());
        edit.putStringSet("key_canvas", new HashSet<>(canvasPaths));
        edit.apply();
    }

    public static void addEffect(EffectFilterInfo info) {
        SharedPreferences.Editor edit = prefs.edit();
        effectNames.add(info.getName());
        edit.putStringSet("key_effect", new HashSet<>(effectNames));
        edit.apply();
    }

    public static void addFilter(WebFilterInfo info) {
        SharedPreferences.Editor edit = prefs.edit();
        filterNames.add(info.getName());
        edit.putStringSet("key_filter", new HashSet<>(filterNames));
        edit.apply();
    }

    public static void addFont(ICategoryApi info) {
        SharedPreferences.Editor edit = prefs.edit();
        fontFiles.add(info.getFile());
        edit.putStringSet("key_font", new HashSet<>(fontFiles));
        edit.apply();
    }

    /**
     * Saves to the database first, then records the icon, so isStyleCollected answers at once
     * without a reload.
     */
    public static void addStyle(StyleInfo info) {
        StickerDatabase2.getInstance().save(info);
        styleIcons.add(info.icon);
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a path added twice stays in memory
     * after one remove; the stored set is rewritten from what is left.
     */
    public static void removeCanvas(ImageBean info) {
        SharedPreferences.Editor edit = prefs.edit();
        canvasPaths.remove(info.getLocalPath());
        edit.putStringSet("key_canvas", new HashSet<>(canvasPaths));
        edit.apply();
    }

    public static void removeEffect(EffectFilterInfo info) {
        SharedPreferences.Editor edit = prefs.edit();
        effectNames.remove(info.getName());
        edit.putStringSet("key_effect", new HashSet<>(effectNames));
        edit.apply();
    }

    public static void removeFilter(WebFilterInfo info) {
        SharedPreferences.Editor edit = prefs.edit();
        filterNames.remove(info.getName());
        edit.putStringSet("key_filter", new HashSet<>(filterNames));
        edit.apply();
    }

    public static void removeFont(ICategoryApi info) {
        SharedPreferences.Editor edit = prefs.edit();
        fontFiles.remove(info.getFile());
        edit.putStringSet("key_font", new HashSet<>(fontFiles));
        edit.apply();
    }

    /**
     * The row is deleted by caption but the icon list by icon, so both fields must point to the
     * same style.
     */
    public static void removeStyle(StyleInfo info) {
        StickerDatabase2.getInstance().deleteByCaption(info.caption);
        styleIcons.remove(info.icon);
    }

    public static ArrayList<String> loadCanvas() {
        // The in-memory list is filled again from the stored values. The same list object is
        // returned, so callers see later adds and removes.
        Set<String> sets = prefs.getStringSet("key_canvas", null);
        canvasPaths.clear();
        if (null != sets) {
            canvasPaths.addAll(sets);
        }
        return canvasPaths;
    }

    /**
     * Keeps the downloaded effects whose names are collected, in catalog order. An effect is added
     * once per matching name in effectNames, and a null catalog gives an empty list.
     */
    public static ArrayList<EffectFilterInfo> getCollectedEffects() {
        ArrayList<EffectFilterInfo> collects = (ArrayList<EffectFilterInfo>) EffectFilterDao.getDownloads().queryAll();
        ArrayList<EffectFilterInfo> list = new ArrayList<>();
        if (null != collects) {
            int size = collects.size();
            for (int i = 0; i < size; i++) {
                EffectFilterInfo info = collects.get(i);
                int size1 = effectNames.size();
                for (int j = 0; j < size1; j++) {
                    if (info.getName().equals(effectNames.get(j))) {
                        list.add(info);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Unlike loadCanvas, the list is not cleared first, so the stored names are added to whatever
     * it already holds.
     */
    public static ArrayList<String> loadEffects() {
        Set<String> sets = prefs.getStringSet("key_effect", null);
        if (null != sets) {
            effectNames.addAll(sets);
        }
        return effectNames;
    }

    /**
     * Uses the same matching as getCollectedEffects, against the cloud filter catalog.
     */
    public static ArrayList<WebFilterInfo> getCollectedFilters() {
        ArrayList<WebFilterInfo> collects = CloudEffectDao.getFilters().queryAll();
        ArrayList<WebFilterInfo> list = new ArrayList<>();
        int size = collects.size();
        for (int i = 0; i < size; i++) {
            WebFilterInfo info = collects.get(i);
            int size1 = filterNames.size();
            for (int j = 0; j < size1; j++) {
                if (info.getName().equals(filterNames.get(j))) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public static ArrayList<String> loadFilters() {
        Set<String> sets = prefs.getStringSet("key_filter", null);
        if (null != sets) {
            filterNames.addAll(sets);
        }
        return filterNames;
    }

    public static ArrayList<String> loadFonts() {
        Set<String> sets = prefs.getStringSet("key_font", null);
        if (null != sets) {
            fontFiles.addAll(sets);
        }
        return fontFiles;
    }

    /**
     * Refreshes the icon list from the same query result, so the membership checks match what is
     * returned.
     */
    public static ArrayList<StyleInfo> getCollectedStyles() {
        ArrayList<StyleInfo> list = StickerDatabase2.getInstance().queryAll();
        updateStyleIcons(list);
        return list;
    }

    /**
     * prefs and context stay null until this runs. Canvas paths are not loaded here, so
     * isCanvasCollected sees stored canvases only after loadCanvas.
     */
    public static void init(Context initContext) {
        context = initContext;
        prefs = initContext.getSharedPreferences("collect", Context.MODE_PRIVATE);
        loadFilters();
        loadEffects();
        loadFonts();
        refreshStyles();
    }

    public static boolean isStyleCollected(StyleInfo info) {
        return styleIcons.contains(info.icon);
    }

    public static boolean isCanvasCollected(ImageBean info) {
        for (int i = 0; i < canvasPaths.size(); i++) {
            if (canvasPaths.get(i).equals(info.getLocalPath())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEffectCollected(EffectFilterInfo info) {
        for (int i = 0; i < effectNames.size(); i++) {
            if (effectNames.get(i).equals(info.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFilterCollected(WebFilterInfo info) {
        for (int i = 0; i < filterNames.size(); i++) {
            if (filterNames.get(i).equals(info.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a font with a null file matches a null entry;
     * a null info counts as not collected.
     */
    public static boolean isFontCollected(ICategoryApi info) {
        if (null == info) {
            return false;
        }
        String file = info.getFile();
        for (int i = 0; i < fontFiles.size(); i++) {
            if (TextUtils.equals(fontFiles.get(i), file)) {
                return true;
            }
        }
        return false;
    }

    public static void refreshStyles() {
        updateStyleIcons(StickerDatabase2.getInstance().queryAll());
    }

    /**
     * Clears first, so a null list leaves no style marked collected. Downloaded styles are
     * reloaded from their local folder before their icon is recorded, and every style's icon is
     * recorded either way.
     */
    public static void updateStyleIcons(List<StyleInfo> list) {
        styleIcons.clear();
        if (null != list) {
            for (int i = 0, count = list.size(); i < count; i++) {
                StyleInfo data = list.get(i);
                if (data.isdownloaded) {// 已下载
                    CommonStyleUtils.loadStyleFromDir(new File(data.mlocalpath), data);
                }
                styleIcons.add(data.icon);
            }
        }
    }

    private static long lastSyncTime = 0; // 上次调用时间，用于限流
    /**
     * Only triggers a 40 vibration through CameraUtils. A call goes through when at least 600 ms
     * have passed since the last accepted call. Calls at 1000, 1400 and 1700 ms run, skip and run.
     * It needs init first, because it uses the stored context.
     */
    public static void syncStylesThrottled() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSyncTime < 600) {
            return; // 忽略过于频繁的调用
        }
        lastSyncTime = currentTime;
        CameraUtils.vibrateFor(context,40);
    }
}
