package com.tradplus.ads;

import android.text.TextUtils;

import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * The sticker packs kept on disk: each pack is a folder holding its config.json and pictures.
 * Downloaded packs are unzipped into the special folder; packs of the old layout stand in
 * file/Sticker beside it.
 */
public class StickerFileManager {
    private static final String CONFIG = "config.json";
    private static StickerFileManager instance;

    private StickerFileManager() {
    }

    public static synchronized StickerFileManager getInstance() {
        if (instance == null) {
            instance = new StickerFileManager();
        }
        return instance;
    }

    private File getRoot(boolean isOld) {
        String special = StoragePaths.getSpecialDir();
        if (TextUtils.isEmpty(special)) {
            return null;
        }
        File root = new File(special);
        return isOld ? new File(root.getParentFile(), "file/Sticker") : root;
    }

    /**
     * @return one downloaded style for each pack folder, with its folder as local path and its
     * folder name as resource id
     */
    public ArrayList<StyleInfo> getStickers(boolean isOld) {
        ArrayList<StyleInfo> list = new ArrayList<>();
        File root = getRoot(isOld);
        File[] folders = root == null ? null : root.listFiles();
        if (folders == null) {
            return list;
        }
        for (File folder : folders) {
            if (!new File(folder, CONFIG).isFile()) {
                continue;
            }
            StyleInfo info = new StyleInfo(true, false);
            info.mlocalpath = folder.getAbsolutePath();
            info.resourceId = folder.getName();
            info.code = folder.getName();
            info.pid = info.code.hashCode();
            info.st = CommonStyleUtils.STYPE.special;
            info.isdownloaded = true;
            list.add(info);
        }
        return list;
    }

    /**
     * @return the folder of the pack that holds the icon's file (by its file name), or null when
     * no pack on disk holds it
     */
    public String findPath(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        File file = new File(icon);
        if (file.isFile() && new File(file.getParentFile(), CONFIG).isFile()) {
            return file.getParent();
        }
        String name = icon.substring(icon.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (boolean isOld : new boolean[]{false, true}) {
            for (StyleInfo info : getStickers(isOld)) {
                if (new File(info.mlocalpath, name).isFile()) {
                    return info.mlocalpath;
                }
            }
        }
        return null;
    }
}
