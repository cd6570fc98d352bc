/*
 * Builds time-stamped paths for new screenshots and recordings inside a configurable save
 * directory, creating the directory first if needed. Below Android Q the path helpers return a
 * full path, and on Q and later they return null.
 */
package com.sr.uisdk.utils;

import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class StorageHelper {
    /**
     * This must be set before newVideoPath or newImagePath runs below Q, since new File(null)
     * throws a NullPointerException.
     */
    private static String saveDirectory;

    public static void setSaveDirectory(String saveDir) {
        saveDirectory = saveDir;
        if (!TextUtils.isEmpty(saveDir)) {
            File file = new File(saveDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public static String getSaveDirectory() {
        return saveDirectory;
    }


    public static String newVideoPath() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return buildFilePath(saveDirectory,"Video","mp4",true);
        }
        return null;
    }

    public static String newImagePath() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return buildFilePath(saveDirectory,"IMG","jpg",true);
        }
        return null;
    }

    /**
     * When showMedia is true any .nomedia marker is deleted so media scanners index the folder;
     * when false the marker is created. Both callers pass true.
     */
    private static String buildFilePath(String dir, String prefix, String suffix,boolean showMedia) {
        File dirFile = new File(dir);
        updateNoMediaFile(dirFile,showMedia);
        File file = new File(dirFile,formatFileName(prefix,suffix));
        return file.toString();
    }

    public static String formatFileName(String prefix,String suffix) {
        // A name is the prefix, an underscore, a time stamp to the second and the extension, such
        // as IMG_<stamp>.jpg, so two calls in the same second give the same name.
        return String.format("%s_%s.%s",prefix,
                DateFormat.format("yyyyMMdd_kkmmss",
                        new Date()), suffix) ;
    }

    public static String newVideoFileName() {
        return formatFileName("Video","mp4");
    }


    private static void updateNoMediaFile(File dir,boolean showMedia) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File fileNoMedia = new File(dir,".nomedia");
        if (showMedia) {
            if (fileNoMedia.exists()) {
                fileNoMedia.delete();
            }
        }else{
            if (!fileNoMedia.exists()) {
                try {
                    fileNoMedia.createNewFile();
                } catch (IOException e) {

                }
            }
        }
    }
}
