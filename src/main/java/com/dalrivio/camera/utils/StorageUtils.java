/*
 * Reads the free megabytes at a path through FileUtils; hasEnoughSpace needs strictly more than
 * 200.
 */
package com.dalrivio.camera.utils;

import com.alvaza.base.lib.utils.FileUtils;

public class StorageUtils {


    public static long getAvailableSpaceMB(String path) {
        return FileUtils.getAvailableMB(path);
    }

    /**
     * 检查剩余空间是否大于200M
     */
    public static boolean hasEnoughSpace(String path) {
        // Exactly 200 MB counts as not enough.
        return getAvailableSpaceMB(path) > 200;
    }

}
