/*
 * Builds an AnimInfo for a paint and, the first time a given local path is seen, prepares its
 * working directory under the anim directory. createAnimInfo picks a name prefix from the type and
 * write mode, and calls copyAnimAssets only when that directory does not yet exist, so an existing
 * directory is reused as it is. copyAnimAssets fills the directory from bundled assets and the
 * paint's own files, then merges the paint's config into the base config.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimPaintUtils {

    /**
     * Builds an AnimInfo for the given paint; type 100 is text, 101 sticker, anything else media.
     */
    public static AnimInfo createAnimInfo(Context context, AnimPaint animPaint, AnimInfo animInfo, int type) {
        int writeMode = animInfo.getWriteMode();
        String prefix;
        if (type == 100) {
            prefix = "text_";
        } else {
            prefix = type == 101 ? "sticker_" : "media_";
            // Only non-text types carry the write mode, e.g. type 101 with mode 2 gives
            // "sticker_2_" and an id of "sticker_2_" plus the paint id.
            prefix += writeMode + "_";
        }
        AnimInfo info = new AnimInfo(prefix + animPaint.getId(), animPaint.getIcon(), animInfo.getAnimType(), animPaint.getUrl());
        info.setNetworkId("", animPaint.getId());
        // The directory name hashes the local path rather than the id, so paints sharing a local
        // path and prefix share one directory.
        File dir = new File(StoragePaths.getAnimDir(), prefix + MD5.getMD5(animPaint.getLocalPath()));
        if (!dir.exists()) {
            dir.mkdirs();
            copyAnimAssets(context, type, writeMode, dir, animPaint.getLocalPath());
        }
        info.setLocalFilePath(dir.getAbsolutePath());
        return info;
    }

    private static void copyAnimAssets(Context context, int type, int writeMode, File dir, String localPath) {
        AssetManager asset = context.getAssets();
        String path = "anim_paint/";
        // Every type other than 100, media included, takes its files from base_sticker.
        path += type == 100 ? "base_text/" : "base_sticker/";
        if (type == 100) {
            CoreUtils.assetRes2File(asset, path + "TextAnim.js", dir + "/" + "TextAnim.js");
        } else {
            CoreUtils.assetRes2File(asset, path + "WritingAnim.js", dir + "/" + "WritingAnim.js");
        }
        CoreUtils.assetRes2File(asset, path + "normal.frag.txt", dir + "/" + "normal.frag.txt");
        File src = new File(localPath, "pen.png");
        File dest = new File(dir, "pen.png");
        FileUtils.syncCopyFile(src, dest, null);
        File config = new File(dir, "config.json");
        // The base config is copied first so the merge below reads it and then overwrites it with
        // the merged result.
        CoreUtils.assetRes2File(asset, path + "config.json", config.getAbsolutePath());
        String json = FileUtils.readTxtFile(new File(localPath, "config.json"));
        try {
            // Merge the paint's own config into the base config under "extPaint"
            JSONObject configObj = new JSONObject(FileUtils.readTxtFile(config));
            JSONObject paint = new JSONObject(json);
            // A negative write mode leaves the paint's own writingMode value untouched.
            if (writeMode >= 0) {
                paint.put("writingMode", writeMode);
            }
            // Only types 102 and 101 get a fixed penScale; other types keep whatever the paint
            // config holds.
            if (102 == type) {
                paint.put("penScale", 0.25d);
            } else if (101 == type) {
                paint.put("penScale", 0.30000001192092896d);
            }
            configObj.put("extPaint", paint);
            FileUtils.writeText2File(configObj.toString(), config);
        } catch (JSONException e) {
            e.printStackTrace();
            // Remove the partial copy so the next call copies the assets again.
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a readable directory.
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            dir.delete();
        }

    }

}
