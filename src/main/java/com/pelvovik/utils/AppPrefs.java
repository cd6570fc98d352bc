/*
 * Keeps app settings as static state: a SharedPreferences file opened by init backs the
 * first-edit, canvas-cover, mask-version, template-path and sticker-fix values, while scale and
 * the clip limits live only in memory. init must run before any accessor that reads prefs, since
 * those use the field directly. init also loads the sticker-fix flag into memory, so
 * isTemplateStickerFixed needs no disk read.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.alvaza.base.lib.utils.CoreUtils;

public class AppPrefs {
    private static SharedPreferences prefs;

    private static boolean templateStickerFixed;
    /**
     * On a pad whose width-to-height ratio is not below 9/16, or whose metrics are null, scale is
     * left unchanged; otherwise it is set to 1. For example, 1080x1920 gives 0.5625, which is not
     * below 9/16, so the method returns early.
     */
    public static void adjustScale(Context context){
        if (TimeUtils.isPad(context)){
            DisplayMetrics metrics = CoreUtils.getMetrics();
            if (metrics == null || !((float)metrics.widthPixels / (float)metrics.heightPixels < (9f / 16f))){
                return;
            }
        }
        scale = 1;
    }
    public static float scale = 1f;

    private static float clipWidthLimit;
    private static float clipHeightLimit;

    public static boolean isPadFirstEdit() {
        return prefs.getBoolean("pad_is_first_edit",false);
    }

    public static void setPadFirstEdit(boolean isFirstEdit) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pad_is_first_edit",isFirstEdit);
        edit.commit();
    }

    public static boolean isTemplateStickerFixed() {
        return templateStickerFixed;
    }

    /**
     * The in-memory flag changes at once. apply persists it asynchronously, unlike the other
     * setters here, which use commit and write synchronously.
     */
    public static void markTemplateStickerFixed(){
        templateStickerFixed = true;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("_fix_template_sticker_db",templateStickerFixed);
        edit.apply();
    }

    public  static int getMaskVersion(){
        return  prefs.getInt("mask_version",-1);
    }

    public static void setMaskVersion(int version){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("mask_version", version);
        edit.commit();
    }

    public static SharedPreferences getPrefs() {
        return prefs;
    }

    public static String getJsonTemplatePath(){
        return prefs.getString("json_template_path",null);
    }

    public static void setJsonTemplatePath(String path){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("json_template_path",path);
        edit.commit();
    }

    public static void init(Context context) {
        // The preferences are opened only once; repeat calls reuse them but still reload the
        // sticker flag.
        if (prefs == null) {
            prefs = context.getSharedPreferences("xpk_data", Context.MODE_PRIVATE);
        }

        templateStickerFixed = prefs.getBoolean("_fix_template_sticker_db",false);

    }

    public static boolean isFirstCanvasCover() {
        return prefs.getBoolean("is_first_canvas_cover",true);
    }

    public static void setFirstCanvasCover(boolean firstCanvasCover) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("is_first_canvas_cover",firstCanvasCover);
        edit.commit();
    }


    /**
     * Zero or negative means unset and yields 3, while setClipWidthLimit(2.5f) makes this return
     * 2.5. Neither clip limit is persisted.
     */
    public static float getClipWidthLimit() {
        if (clipWidthLimit <= 0f){
            return 3f;
        }
        return clipWidthLimit;
    }

    public static void setClipWidthLimit(float clipWidthLimit) {
        AppPrefs.clipWidthLimit = clipWidthLimit;
    }

    public static float getClipHeightLimit() {
        if (clipHeightLimit <= 0f){
            return 3;
        }
        return clipHeightLimit;
    }

    public static void setClipHeightLimit(float clipHeightLimit) {
        AppPrefs.clipHeightLimit = clipHeightLimit;
    }
}
