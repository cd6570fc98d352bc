/*
 * Keeps the app's working directories in static fields and builds new file paths inside them.
 * initDirs must run first: it checks storage permission, then createDirs sets every directory
 * field, and before that the getters return null. The name builders combine a prefix, a timestamp
 * and an extension. Some of them choose between private, public DCIM and caller-given directories
 * based on the Android version. Each directory helper also adds or removes a .nomedia marker,
 * which controls whether the system media scanner indexes the folder.
 */
package com.dalrivio.publik.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alvaza.base.http.MD5;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

public class PathManager {
    /**
     * Each static directory field stays null until createDirs assigns it, and a later initDirs
     * call overwrites them all.
     */
    private static String tempDir;
    private static String shotImagesDir;
    private static String videosDir;
    private static String assetDir;
    private static String downloadDir;
    private static String specialDir;
    private static String subsDir;
    private static String specialCacheDir;
    private static String ttfDir;
    private static String themeDir;
    private static String faceuDir;
    private static String mvDir;
    private static String filterDir;
    private static String transitionDir;
    private static String musicDir;
    private static String aeDir;
    private static String draftDir;
    private static String baseDir;
    private static String thumbnailDir;
    private static String compressDir;

    public static String getThumbnailDir() {
        return thumbnailDir;
    }

    public static final String getTempDir() {
        return tempDir;
    }

    public static final String getVideosDir() {
        return videosDir;
    }
    /**
     * 压缩文件存放路径
     */
    public static final String getCompressDir() {
        return compressDir;
    }
    public static final String getShotImagesDir() {
        return shotImagesDir;
    }

    public static final String getTtfDir() {
        return ttfDir;
    }

    public static String getAssetDir() {
        return assetDir;
    }
    public static String getTransitionDir() {return transitionDir;}

    public static String getSpecialDir() {
        return specialDir;
    }
    public static String getSubsDir() {
        return subsDir;
    }
    public static String getSpecialCacheDir(){return specialCacheDir;}

    public static String getFaceuDir() {
        return faceuDir;
    }

    public static String getMvDir() {
        return mvDir;
    }

    public static String getAeDir() {
        return aeDir;
    }
    public static String getFilterDir() {
        return filterDir;
    }
    public static String getMusicDir() {
        return musicDir;
    }

    public static String getDefaultPath() {
        // Returns a relative name under DCIM and creates nothing on disk.
        return Environment.DIRECTORY_DCIM + "/ve";
    }

    public static void initDirs(Context context, File f) {
        // The permission check runs only on Android M and later and only when the caller supplies
        // a base directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && f != null) {
            /* a path outside the app's private storage needs the write permission */
            boolean canUsePublicPath = false;
            File privatePath = context.getExternalFilesDir(null);
            if (privatePath != null) {
                // The parent of the app-specific external files dir is used, so any path under the
                // app's external data folder counts as usable without permission.
                canUsePublicPath = f.getAbsolutePath().startsWith(privatePath.getParent());
            }
            if (!canUsePublicPath) {
                canUsePublicPath = PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!canUsePublicPath) {
                // The private directories are set up before the throw, so callers that catch the
                // error still get working directory fields.
                createDirs(context, context.getExternalFilesDir("ve"));
                throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + f.getAbsolutePath());
            }
        }
        // A null f selects the app-specific "ve" folder, which needs no permission.
        createDirs(context, f == null ? context.getExternalFilesDir("ve") : f);
    }

    private static void createDirs(Context context, File f) {
        if (context == null || f == null)
            return;
        // baseDir must be set first because every later subfolder except shotImages is resolved
        // against it.
        ensureDir(f);//base path exists
        baseDir = f.toString();
        f = new File(baseDir, "videos/");
        ensureDir(f);
        videosDir = f.toString();
        // Screenshots go under the app-specific external DCIM folder, not under baseDir.
        f = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "shotImages/");
        ensureDir(f);
        shotImagesDir = f.toString();

        f = new File(baseDir, "temp/");
        ensureDir(f);
        tempDir = f.toString();

        f = new File(baseDir, "asset/");
        ensureDir(f);
        assetDir = f.toString();
        f = new File(baseDir, "download/");
        ensureDir(f);
        downloadDir = f.toString();
        // The media cache shares the download directory, so getMediaCachePath and newDownloadPath
        // write into the same folder.
        mediaCacheDir = f.toString();

        f = new File(baseDir, "specail/");
        ensureDir(f);
        specialDir = f.toString();
        f = new File(baseDir, "subs/");
        ensureDir(f);
        subsDir = f.toString();

        // Resolves to the same folder as specialDir, so both getters return equal paths.
        f = new File(baseDir, "specail/");
        ensureDir(f);
        specialCacheDir = f.toString();

        //TTF字体路径
        f = new File(baseDir,"ttf/");
        ensureDir(f);
        ttfDir = f.toString();
        f = new File(baseDir, "theme/");
        ensureDir(f);
        themeDir = f.toString();
        f = new File(baseDir, "faceu/");
        ensureDir(f);
        faceuDir = f.toString();
        f = new File(baseDir, "mv/");
        ensureDir(f);
        mvDir = f.toString();
        f = new File(baseDir, "ae/");
        ensureDir(f);
        aeDir = f.toString();

        f = new File(baseDir, "filter/");
        ensureDir(f);
        filterDir = f.toString();

        f = new File(baseDir, "transition/");
        ensureDir(f);
        transitionDir = f.toString();

        //music path
        f = new File(baseDir,"music/");
        ensureDir(f);
        musicDir = f.toString();

        f = new File(baseDir,"draft/");
        ensureDir(f);
        draftDir = f.toString();

        f = new File(baseDir,"anim/");
        ensureDir(f);
        // animDir is declared further down the class but is set here like the others.
        animDir = f.toString();
        f = new File(baseDir,"thumbnail/");
        ensureDir(f);
        thumbnailDir = f.toString();
        f = new File(baseDir,"compress/");
        ensureDir(f);
        compressDir = f.toString();
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are deleted; a directory or a missing path is left untouched and the
        // delete result is ignored.
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    public static void ensureDir(File d) {
        // Passes clear=false, so every directory made through ensureDir gets a .nomedia marker.
        ensureDirAndNoMedia(d, false);
    }

    /**
     * With clear=true the .nomedia marker is removed, with false it is created; failures of
     * mkdirs, delete and createNewFile are all silent.
     */
    public static void ensureDirAndNoMedia(File d, boolean clear) {
        if (!d.exists()) {
            d.mkdirs();
        }
        File nomedia = new File(d, ".nomedia");
        if (clear) {
            if (nomedia.exists()) {
                nomedia.delete();
            }
        } else {
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String newVideoPath() {
        // Names in the private videos folder keep .nomedia, so these files stay hidden from the
        // media scanner.
        return newFilePath(videosDir, "VIDEO", "mp4");
    }

    private static String defaultVideoPath() {
        // Passing true removes .nomedia from the public DCIM/ve folder, so saved videos there can
        // appear in the gallery.
        return newFilePathInDir(getDcimVeDir(), "VIDEO", "mp4", true);
    }

    public static String newAudioPath(String compressPath) {
        if(!TextUtils.isEmpty(compressPath)){
            return newFilePathInDir(compressPath,"AUDIO", "mp3", true);
        }else{
            return newFilePathInDir(getDcimVeDir(),"AUDIO", "mp3", true);

        }
    }

    public static String newGifPath(String compressPath) {
        // On Android Q and later the compressPath argument is ignored and the GIF goes to the
        // private videos folder.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q ){
            return newFilePath(videosDir,"GIF","gif");
        }
        if(!TextUtils.isEmpty(compressPath)){
            return PathManager.newFilePathInDir(compressPath, "GIF", "gif", true);
        }
        return PathManager.newFilePathInDir(PathManager.getDcimVeDir(), "GIF", "gif", true);
    }

    public static String newImagePath(){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
            // On Q and later the image goes to tempDir, and .nomedia is removed from that folder
            // as well.
            return newFilePathInDir(tempDir,"IMG","jpg",true);
        }
        return newFilePathInDir(getDcimVeDir(),"IMG","jpg",true);
    }

    public static String getDcimVeDir() {
        // Builds the public DCIM/ve path without creating it; the newFilePathInDir callers create
        // it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ve").getAbsolutePath();
    }

    public static String defaultImagePath() {
        return newFilePathInDir(getDcimVeDir(), "IMG", "jpg", true);
    }

    public static String imagePath(boolean save) {
        if (save)
            return defaultImagePath();
        else
            return PathManager.newFilePath(getShotImagesDir(), "IMG", "jpg");
    }


    public static String videoPathFor(String compressPath) {
        // Android Q 及以上使用 videos 目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Q and later ignore compressPath and use the private videos folder.
            return newVideoPath();
        }else{
            if(!TextUtils.isEmpty(compressPath)){
                return newFilePathInDir(compressPath,"VIDEO","mp4",true);
            }else{
                return defaultVideoPath();
            }
        }
    }

    public static String tempFilePath(String type, String ext) {
        return newFilePath(tempDir, type, ext);
    }

    public static String cacheMediaPath(int id, boolean gif) {
        String type;
        if (gif) {
            // The gif flag selects a png extension, not gif.
            type = "png";
        } else {
            type = "jpg";
        }
        // The name starts with "cache_media_", one of the prefixes clearTempFiles deletes; id 7
        // with gif false gives "cache_media_7_" plus a timestamp and ".jpg".
        return tempFilePath("cache_media_" + id, type);
    }


    public static String getDraftPath(String pname) {
        if (TextUtils.isEmpty(pname)) {
            // An empty name returns the draft root itself; otherwise a per-project subfolder is
            // created, with a .nomedia marker.
            return draftDir;
        } else {
            File f = new File(draftDir, pname);
            ensureDir(f);
            return f.getAbsolutePath();
        }
    }

    public static String newFilePath(String dir, String prefix, String ext) {
        return newFilePathInDir(dir, prefix, ext, false);
    }

    public static String newFilePathInDir(String dir, String prefix, String ext, boolean nomedia) {
        File f = new File(dir);
        ensureDirAndNoMedia(f, nomedia);
        // Names carry only second resolution, so two calls with the same prefix within one second
        // give the same path.
        f = new File(f, buildTimestampName(prefix, ext));
        return f.toString();
    }

    public static String timestampedVideoName() {
        return buildTimestampName("VIDEO", "mp4");
    }

    public static String timestampedAudioName() {
        return buildTimestampName("AUDIO", "mp3");
    }

    public static String timestampedGifName() {
        return buildTimestampName("GIF", "gif");
    }

    public static String buildTimestampName(String prefix, String ext) {
        // Gives prefix, underscore, an eight-digit date, underscore, six time digits, then the
        // extension, for example "VIDEO_" plus the date and time, then ".mp4".
        return String.format("%s_%s.%s", prefix, DateFormat.format("yyyyMMdd_kkmmss", new Date()),
                ext);
    }

    public static String newAssetPath(String prefix, String path) {
        File f = new File(getAssetDir());
        ensureDir(f);
        // With a prefix, "a" and "b.png" become "a_b.png" in the asset folder; without one, path
        // is used as is.
        if (TextUtils.isEmpty(prefix))
            f = new File(f, path);
        else
            f = new File(f, String.format("%s_%s", prefix, path));
        return f.toString();
    }

    private static String animDir;
    public static String getDownloadDir() {
        return downloadDir;
    }
    public static String getAnimPath(String url) {
        // The URL's MD5 makes a stable subpath per URL, and an empty URL returns the anim root
        // itself.
        return !TextUtils.isEmpty(url) ? joinCanonicalPath(animDir, MD5.getMD5(url)) : animDir;
    }
    public static String newDownloadPath(String prefix, String ext) {
        File f = new File(getDownloadDir());
        ensureDir(f);
        // No timestamp is added, so the same prefix and extension always map to the same file, for
        // example "font_.ttf".
        f = new File(f, String.format("%s_.%s", prefix, ext));
        return f.toString();
    }

    public static String newTtfPath(String filename) {
        return newDownloadPath(filename,"ttf");
    }

    /**
     * 删除非草稿箱临时文件
     */
    public static void clearTempFiles() {
        if (!TextUtils.isEmpty(tempDir)) {
            final File file = new File(tempDir);
            if (file.exists()) {
                // Only names with these prefixes are removed, so drafts and other files in tempDir
                // survive; the last test ignores case, so any name starting with "temp" in any
                // case matches.
                File[] files = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        //这里的限制 在下一次加新文件类型时 需添加
                        return filename.startsWith("Temp_thumbnail_") ||
                                filename.startsWith("word_") ||
                                filename.startsWith("record_") ||
                                filename.startsWith("recording_") ||
                                filename.startsWith("cache_media_") ||
                                filename.startsWith("cover".toLowerCase()) ||
                                filename.toLowerCase().startsWith("temp".toLowerCase());
                    }
                });
                // listFiles returns null on an I/O error, and that case deletes nothing.
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // Delete results are ignored, so a file that cannot be removed just stays.
                        files[i].delete();
                    }
                }
            }
        }
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private static String mediaCacheDir;
    public static String getMediaCacheDir() {
        return mediaCacheDir;
    }

    public static String getMediaCachePath(String url) {
        File cacheDir = new File(getMediaCacheDir());
        // Clearing .nomedia here affects the shared download folder too, since it is the same
        // directory.
        ensureDirAndNoMedia(cacheDir, true);
        // The same URL always maps to the same cached file name, so a repeated URL reuses the
        // earlier path.
        File file = new File(cacheDir, (MD5.getMD5(url) + ".mp4"));
        return file.toString();
    }

    public static String joinCanonicalPath(String dir, String file) {
        if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(file)) {
            // Canonical form resolves "." and ".." segments; null comes back when either part is
            // empty or canonicalization fails.
            return canonicalPath(new File(dir, file));
        }
        return null;
    }

    public static String canonicalPath(final File file) {
        if (file != null) {
            try {
                return file.getCanonicalPath();
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
