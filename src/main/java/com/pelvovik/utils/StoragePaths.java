/*
 * Keeps the app's storage folder layout in static fields and builds file paths inside those
 * folders. initStorageDirs must run first: it checks permission for a root outside app storage,
 * creates the subfolders, and stores their paths. Until it has run, the folder getters return
 * null. Names come either from a hash or MD5 of a caller key, so one key always maps to one file,
 * or from a timestamp with one-second resolution. Folders are created through setNoMediaFlag,
 * which also adds or removes a .nomedia marker deciding whether media scanners see the folder.
 */
package com.pelvovik.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

public class StoragePaths {
    /**
     * Root under which most folders are created. The exceptions are shotImagesDir, under the app's
     * own DCIM folder, and the three export folders, under the public Music folder.
     */
    private static String rootDir;
    // 用于存放用户操作的媒体文件的一些缓存文件
    private static String tempDir;
    //图片存储目录
    private static String shotImagesDir;
    // 相册的保存位置
    private static String videosDir;
    private static String assetDir;
    // 下载目录
    private static String downloadDir;
    private static String specialDir;
    private static String coverTemplateDir;
    private static String subsDir;
    private static String ttfDir;
    private static String filterDir;
    private static String transitionDir;
    private static String musicDir;
    private static String draftDir;
    private static String thumbnailDir;
    private static String maskDir;
    private static String animDir;
    private static String animPaintDir;
    private static String effectsDir;
    private static String compressDir;
    private static String templateDir;
    private static String flowerDir;
    private static String particleDir;
    private static String doodleDir;
    private static String themeDir;
    private static String textDir;
    private static String audioExportDir;
    private static String textExportDir;
    private static String exportTextDir;
    private static String stickerDir;

    /**
     * A null key falls back to the current time string. The file name is key.hashCode() + ".zip",
     * so the same key always maps to one file, and the hash may be negative, as in "-1234.zip".
     */
    public static String getDownloadZipPath(String key) {
        if (key == null) {
            key = TimeUtils.getTimeString();
        }
        return toCanonicalPath(new File(downloadDir, key.hashCode() + ".zip"));
    }

    /**
     * The file keeps its name in targetDir. The result is false when the source is missing or not
     * a regular file, and it is also false whenever renameTo itself fails.
     */
    public static boolean moveFileToDir(String filePath, String targetDir) {
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        File targetFolder = new File(targetDir);
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }

        File targetFile = new File(targetDir + File.separator + file.getName());
        return file.renameTo(targetFile);
    }

    public static String getDraftDir() {
        return draftDir;
    }

    /**
     * A regular file is read directly. Anything else is treated as a folder and searched for a
     * file whose name contains suffix anywhere, in any case; "json" matches both "a.json" and
     * "JSON_old.txt".
     */
    public static String readTxtFileByName(String filePath, String suffix) {
        if (TextUtils.isEmpty(filePath))
            return null;
        File file = new File(filePath);
        if (file.isFile()) {
            return FileUtils.readTxtFile(file);
        } else {
            filePath = findFileByName(filePath, suffix);
            if (filePath == null)
                return null;
            return FileUtils.readTxtFile(filePath);
        }
    }

    /**
     * An empty name returns the draft folder without touching the disk. Otherwise the subfolder is
     * created with a .nomedia marker, and its canonical path is returned.
     */
    public static String getDraftFilePath(String name) {
        if (TextUtils.isEmpty(name)) {
            return draftDir;
        }
        File file = new File(draftDir, name);
        ensureDir(file);
        return toCanonicalPath(file);
    }

    /**
     * Searches the start folder and two levels of subfolders; depth 3 stops at once. Files
     * directly in a folder are checked before any subfolder is entered. The first match in
     * listFiles order wins.
     */
    private static String findFileRecursive(File sourceFile, String fileName, int depth) {
        if (sourceFile == null || TextUtils.isEmpty(fileName) || depth >= 3) {
            return null;
        }

        if (sourceFile.isFile()) {
            return nameContains(sourceFile.getName(), fileName) ? toCanonicalPath(sourceFile) : null;
        }

        File[] files = sourceFile.listFiles();
        if (files == null || files.length <= 0) {
            return null;
        }

        for (File file : files) {
            if (file.isFile() && nameContains(file.getName(), fileName)) {
                return toCanonicalPath(file);
            }
        }

        for (File file : files) {
            if (file.isDirectory()) {
                String found = findFileRecursive(file, fileName, depth + 1);
                if (!TextUtils.isEmpty(found)) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String getVideoOutputPath(String fileName) {
        return getVideoPathWithFormat(fileName, 0);
    }

    /**
     * From Android Q on, the result is always a new mp4 in videosDir, and fileName and format are
     * ignored. Below Q, a non-empty fileName is used as the target folder, and the file gets a
     * name such as VIDEO_yyyyMMdd_kkmmss.mov for format 1.
     */
    public static String getVideoPathWithFormat(String fileName, int format) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getPublicVideoPath();
        }
        if (!TextUtils.isEmpty(fileName)) {
            String ext = getVideoExtension(format);
            return createTimestampedPath(fileName, "VIDEO", ext, true);
        }
        return getDefaultVideoPath();
    }

    public static String getAssetFilePath(String fileName) {
        return joinPath(assetDir, String.valueOf(fileName.hashCode()));
    }

    public static String getTempFacePath(String name) {
        return getTempFilePath("temp_face" + name, "png");
    }

    /**
     * Canonical form resolves "." and ".." parts. An IOException gives null, and most path
     * builders here pass that null straight on.
     */
    public static String toCanonicalPath(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static String canonicalPathOf(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return toCanonicalPath(new File(filePath));
    }

    /**
     * Returns null when either part is empty, so callers must be ready for a null path.
     */
    public static String joinPath(String directory, String child) {
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(child)) {
            return null;
        }
        return toCanonicalPath(new File(directory, child));
    }

    public static String getFlowerPath(String name) {
        // An empty name is replaced by a time-based one, giving a fresh entry on each call. A
        // given name always hashes to the same entry.
        String resolved = TextUtils.isEmpty(name) ? "flower" + TimeUtils.getTimeMillis() : name;
        return joinPath(flowerDir, resolved.hashCode() + "");
    }

    public static String getFontPath(String fileName) {
        String resolved = TextUtils.isEmpty(fileName) ? "font" + TimeUtils.getTimeMillis() : fileName;
        return joinPath(ttfDir, resolved.hashCode() + ".ttf");
    }

    /**
     * Follows the same Q split as getVideoPathWithFormat: before Q, a non-empty baseName is the
     * folder the GIF is written to.
     */
    public static String getGifPath(String baseName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getPublicGifPath();
        }
        if (!TextUtils.isEmpty(baseName)) {
            return createTimestampedPath(baseName, "GIF", "gif", true);
        }
        return getDefaultGifPath();
    }

    /**
     * Writes to DCIM/ve and removes any .nomedia marker there, so the gallery can list the result.
     */
    private static String getDefaultGifPath() {
        return createTimestampedPath(getDcimVeDir(), "GIF", "gif", true);
    }

    /**
     * Uses createFilePath, so videosDir keeps a .nomedia marker.
     */
    public static String getPublicGifPath() {
        return createFilePath(videosDir, "GIF", "gif");
    }

    public static String getCompressDir() {
        return compressDir;
    }

    public static String getMaskPath(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return joinPath(maskDir, fileName.hashCode() + "");
        }
        return maskDir;
    }

    /**
     * The suffix depends on whether "mp4" appears anywhere in the string, case-sensitively;
     * "a.MP4" gets ".png". The MD5 of the whole string is the name, so the same source always maps
     * to one file.
     */
    public static String getHashedMediaPath(String mediaPath) {
        File downloadFolder = new File(getDownloadDir());
        ensureDir(downloadFolder);
        String suffix = mediaPath.contains("mp4") ? ".mp4" : ".png";
        return new File(downloadFolder, MD5.getMD5(mediaPath) + suffix).toString();
    }

    /**
     * Keyed by the MD5 of the video path. The same video always maps to one thumbnail file, which
     * is not created here.
     */
    public static String getThumbnailPath(String videoPath) {
        return toCanonicalPath(new File(thumbnailDir, MD5.getMD5(videoPath) + ".png"));
    }

    public static String getMimePath() {
        return joinPath(templateDir, "mime");
    }

    private static String getDefaultVideoPath() {
        return createTimestampedPath(getDcimVeDir(), "VIDEO", "mp4", true);
    }

    public static String getPublicVideoPath() {
        return createFilePath(videosDir, "VIDEO", "mp4");
    }

    /**
     * Every empty seed maps to "ve", so all unnamed music shares one file.
     */
    public static String getMusicPath(String seed) {
        String resolved = TextUtils.isEmpty(seed) ? "ve" : seed;
        return joinPath(musicDir, MD5.getMD5(resolved) + ".mp3");
    }

    public static String getParticlePath(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return joinPath(particleDir, MD5.getMD5(fileName));
        }
        return particleDir;
    }

    public static String getAnimDir() {
        return animDir;
    }

    public static String getAssetDir() {
        return assetDir;
    }

    /**
     * Creates the folder when missing and always leaves a .nomedia marker in it.
     */
    public static void ensureDir(File folder) {
        setNoMediaFlag(folder, false);
    }

    public static String getCoverTemplateDir() {
        return coverTemplateDir;
    }

    /**
     * enable=true deletes the .nomedia marker so media scanners can see the folder. enable=false
     * creates the marker. The folder is created first in both cases.
     */
    public static void setNoMediaFlag(File dir, boolean enable) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        if (enable) {
            if (noMedia.exists()) {
                noMedia.delete();
            }
        } else if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException ignored) {

            }
        }
    }

    public static String getDownloadDir() {
        return downloadDir;
    }

    /**
     * Only entries directly inside the temp folder are checked, and the prefix match is
     * case-sensitive.
     */
    public static void deleteFilesStartingWith(final String prefix) {
        File[] files = new File(getTempDir()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix);
            }
        });
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public static String getEffectsDir() {
        return effectsDir;
    }

    /**
     * Does nothing before initStorageDirs has set tempDir. Only the last test lowercases the name,
     * so it catches "Temp_…", "TEMP…" and "temp…" alike. The "cover" test stays case-sensitive.
     */
    public static void clearTempFiles() {
        if (!TextUtils.isEmpty(tempDir)) {
            File cache = new File(tempDir);
            if (cache.exists()) {
                File[] files = cache.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith("Temp_thumbnail_") ||
                                name.startsWith("word_") ||
                                name.startsWith("record_") ||
                                name.startsWith("recording_") ||
                                name.startsWith("cache_media_") ||
                                name.startsWith("cover".toLowerCase()) ||
                                name.toLowerCase().startsWith("temp".toLowerCase());
                    }
                });
                if (files != null) {
                    int count = files.length;
                    for (int i = 0; i < count; i++) {
                        files[i].delete();
                    }
                }
            }
        }
    }

    public static String getFilterDir() {
        return filterDir;
    }

    public static String createGifFileName() {
        return createTimestampedName("GIF", "gif");
    }

    /**
     * @return the file of an item (by its id) in a draft's folder, the folder made if missing
     */
    public static String getBaseSubPath(String basePath, int id) {
        // The folder also gets a .nomedia marker. Example: id 7 gives basePath/7.png in canonical
        // form.
        ensureDir(new File(basePath));
        return joinPath(basePath, id + ".png");
    }

    public static String getSubsDir() {
        return subsDir;
    }

    public static String createImageFileName() {
        return createTimestampedName("IMG", "jpg");
    }

    public static String getTempDir() {
        return tempDir;
    }

    /**
     * Format 1 gives "mov" and any other value gives "mp4". No folder is involved.
     */
    public static String createVideoFileName(int format) {
        String ext = getVideoExtension(format);
        return createTimestampedName("VIDEO", ext);
    }

    public static String getTextDir() {
        return textDir;
    }

    /**
     * Only regular files are deleted; folders, missing paths and empty input are ignored.
     */
    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    public static String getThumbnailDir() {
        return thumbnailDir;
    }

    public static boolean fileExists(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            return file.exists();
        }
        return false;
    }

    public static String getTransitionDir() {
        return transitionDir;
    }

    public static String getAnimPaintPath(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return joinPath(animPaintDir, MD5.getMD5(fileName));
        }
        return animPaintDir;
    }

    public static String getTtfDir() {
        return ttfDir;
    }

    public static String getAnimPath(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return joinPath(animDir, MD5.getMD5(fileName));
        }
        return animDir;
    }

    public static String getVideosDir() {
        return videosDir;
    }

    /**
     * An empty prefix keeps name as it is. Otherwise the result is "prefix_name", so ("font",
     * "a.ttf") gives asset/font_a.ttf. The path is not canonicalized.
     */
    public static String getAssetFilePathWithName(String prefix, String name) {
        File assetFolder = new File(getAssetDir());
        ensureDir(assetFolder);
        if (TextUtils.isEmpty(prefix)) {
            return new File(assetFolder, name).toString();
        }
        return new File(assetFolder, String.format("%s_%s", prefix, name)).toString();
    }

    /**
     * Relative to the public external storage root, for example as a target for
     * Environment.getExternalStoragePublicDirectory.
     */
    public static String getPublicMusicRelativePath() {
        return Environment.DIRECTORY_MUSIC + "/ve";
    }

    public static String getCanonicalAssetFile(String relativePath) {
        return toCanonicalPath(new File(assetDir, relativePath));
    }

    public static String getPublicDcimRelativePath() {
        return Environment.DIRECTORY_DCIM + "/ve";
    }

    public static String getAudioExportDir() {
        return audioExportDir;
    }

    public static String getTemplateMimePath(String key) {
        String resolved = TextUtils.isEmpty(key) ? String.valueOf(TimeUtils.getTimeMillis()) : key;
        // The current millis are hashed together with the key, so each call creates a new folder,
        // even for the same key.
        File mimeDir = new File(templateDir, "mime/" + MD5.getMD5(resolved + TimeUtils.getTimeMillis()));
        ensureDir(mimeDir);
        return toCanonicalPath(mimeDir);
    }

    public static String getDownloadThumbnailPath(String videoName) {
        File downloadFolder = new File(getDownloadDir());
        // Removes the download folder's .nomedia marker, while ensureDir calls on the same folder
        // add it back. Whichever call ran last decides whether the folder is scanned.
        setNoMediaFlag(downloadFolder, true);
        return new File(downloadFolder, videoName + ".png").toString();
    }

    public static String getSpecialDir() {
        return specialDir;
    }

    public static String getCacheMediaPath(int index, boolean isImage) {
        String ext = isImage ? "png" : "jpg";
        // The "cache_media_" prefix is one that clearTempFiles deletes.
        return getTempFilePath("cache_media_" + index, ext);
    }

    /**
     * The name is base_yyyyMMdd_kkmmss.ext. Two calls with the same base within one second return
     * the same path.
     */
    public static String getTempFilePath(String baseName, String ext) {
        return createFilePath(tempDir, baseName, ext);
    }

    /**
     * A temporary file in the given folder (the temp folder when none is given).
     */
    public static String createTempFilePath(String directory, String ext) {
        // Files are named Temp_<timestamp>, a prefix that clearTempFiles deletes when they sit in
        // tempDir.
        return createFilePath(TextUtils.isEmpty(directory) ? tempDir : directory, "Temp", ext);
    }

    /**
     * A picture (an animated one) to save to the album: in the given folder, else the album's.
     */
    public static String getAlbumImagePath(String directory) {
        // A folder created here has its .nomedia marker removed, so the file shows in the gallery.
        return createTimestampedPath(TextUtils.isEmpty(directory) ? getDcimVeDir() : directory, "GIF", "gif", true);
    }

    /**
     * An empty target returns parentDir unchanged, and so does a parentDir that is already a file.
     */
    public static String findFileByName(String parentDir, String targetName) {
        if (TextUtils.isEmpty(parentDir)) {
            return null;
        }
        if (TextUtils.isEmpty(targetName)) {
            return parentDir;
        }
        File folder = new File(parentDir);
        if (folder.isFile()) {
            return parentDir;
        }
        return findFileRecursive(folder, targetName, 0);
    }

    public static String createFilePath(String directory, String prefix, String suffix) {
        // showInGallery=false, so the folder is created with a .nomedia marker.
        return createTimestampedPath(directory, prefix, suffix, false);
    }

    public static String getVirtualCoverPath() {
        return getTempFilePath("Temp_virtual_cover", "png");
    }

    private static boolean nameContains(String value, String keyword) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        // Case-insensitive substring match; an empty value or keyword never matches.
        return value.toLowerCase().contains(keyword.toLowerCase());
    }

    /**
     * The folder is created when missing. showInGallery=true removes .nomedia, and false adds it.
     * The timestamp has one-second resolution.
     */
    public static String createTimestampedPath(String directory, String prefix, String suffix, boolean showInGallery) {
        File folder = new File(directory);
        setNoMediaFlag(folder, showInGallery);
        return new File(folder, String.format("%s_%s.%s", prefix, DateFormat.format("yyyyMMdd_kkmmss", new Date()), suffix)).toString();
    }

    public static String createTimestampedName(String prefix, String suffix) {
        // Builds only a name; nothing is created on disk.
        return String.format("%s_%s.%s", prefix, DateFormat.format("yyyyMMdd_kkmmss", new Date()), suffix);
    }

    public static String getStickerDir() {
        return stickerDir;
    }

    public static String getStickerFilePath(String name, String suffix) {
        // name is used as the prefix, and the current time keeps repeat calls from clashing unless
        // they fall within the same second.
        return createFilePath(stickerDir, name, suffix);
    }

    public static String getDoodlePath(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return joinPath(doodleDir, MD5.getMD5(fileName));
        }
        return doodleDir;
    }

    public static String getTempFile(String fileName) {
        return toCanonicalPath(new File(tempDir, fileName));
    }

    public static String getVideoExtension(int videoFormat) {
        return videoFormat == 1 ? "mov" : "mp4";
    }

    public static String getDoodleFramePath(String directory, int index) {
        // No folder is created. Index 3 gives directory/doodle_3.png, or null when directory is
        // empty.
        return joinPath(directory, "doodle_" + index + ".png");
    }

    public static String getThemePath(String seed) {
        if (TextUtils.isEmpty(seed)) {
            // An empty seed hashes the current time string, so calls made at different times get
            // different paths. The folder itself is not created here.
            return joinPath(themeDir, MD5.getMD5(TimeUtils.getTimeString()));
        }
        return joinPath(themeDir, MD5.getMD5(seed));
    }

    public static String createDownloadFilePath(String prefix, String ext) {
        File downloadFolder = new File(getDownloadDir());
        ensureDir(downloadFolder);
        // The "%s_.%s" pattern adds no timestamp, so ("cover", "png") always gives
        // download/cover_.png and overwrites any earlier file of that name.
        return new File(downloadFolder, String.format("%s_.%s", prefix, ext)).toString();
    }

    private static String getDcimVeDir() {
        // Only builds the path; createTimestampedPath creates the folder when a file is placed
        // there.
        return toCanonicalPath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ve"));
    }

    public static String getTemplateDownloadDir() {
        return joinPath(templateDir, "down");
    }

    public static String getDownloadCacheDir(String url) {
        String resolved = TextUtils.isEmpty(url) ? String.valueOf(TimeUtils.getTimeMillis()) : url;
        // The url's hash names the folder, so one url always maps to one cache folder. An empty
        // url gets a time-based folder instead.
        File downDir = new File(templateDir, "down/" + resolved.hashCode());
        ensureDir(downDir);
        return toCanonicalPath(downDir);
    }

    public static String getAssetPath(String relativePath) {
        return joinPath(assetDir, relativePath);
    }

    public static String getDownloadVideoPath(String url) {
        String resolved = TextUtils.isEmpty(url) ? String.valueOf(TimeUtils.getTimeMillis()) : url;
        File downDir = new File(templateDir, "down");
        ensureDir(downDir);
        // The leading "/" in the child name still resolves inside the down folder. The same url
        // always gives the same video file.
        return toCanonicalPath(new File(downDir, "/video_" + resolved.hashCode() + ".mp4"));
    }

    @SuppressLint("NewApi")
    public static void initStorageDirs(Context context, File preferredRoot) {
        // On API 23 and above, a root outside the parents of both getExternalFilesDir and
        // getFilesDir needs WRITE_EXTERNAL_STORAGE. Without it, IllegalAccessError is thrown. The
        // check compares path strings by prefix only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && preferredRoot != null) {
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir == null || !preferredRoot.getAbsolutePath().startsWith(externalDir.getParent())) {
                File filesDir = context.getFilesDir();
                if (filesDir == null || !preferredRoot.getAbsolutePath().startsWith(filesDir.getParent())) {
                    boolean checkSelfPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                    if (!checkSelfPermission) {
                        throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + preferredRoot.getAbsolutePath());
                    }
                }
            }
        }

        // With no preferred root, the app's external "ve" folder is used. When external storage is
        // unavailable this is null, and the method returns with every field left as before.
        File rootFolder = preferredRoot != null ? preferredRoot : context.getExternalFilesDir("ve");
        if (rootFolder == null) {
            return;
        }

        ensureDir(rootFolder);
        rootDir = rootFolder.toString();

        // Each folder below is created with a .nomedia marker through ensureDir, and its path is
        // stored for the getters.
        File videoFolder = new File(rootDir, "videos/");
        ensureDir(videoFolder);
        videosDir = videoFolder.toString();

        // Screenshots go under the app's own external DCIM folder, not under the root.
        File shotFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "shotImages/");
        ensureDir(shotFolder);
        shotImagesDir = shotFolder.toString();

        File cacheFolder = new File(rootDir, "temp/");
        ensureDir(cacheFolder);
        tempDir = cacheFolder.toString();

        File assetFolder = new File(rootDir, "asset/");
        ensureDir(assetFolder);
        assetDir = assetFolder.toString();

        File downloadFolder = new File(rootDir, "download/");
        ensureDir(downloadFolder);
        downloadDir = downloadFolder.toString();

        File specialFolder = new File(rootDir, "specail/");
        ensureDir(specialFolder);
        specialDir = specialFolder.toString();

        File coverFolder = new File(rootDir, "cover_template/");
        ensureDir(coverFolder);
        coverTemplateDir = coverFolder.toString();

        File subsFolder = new File(rootDir, "subs/");
        ensureDir(subsFolder);
        subsDir = subsFolder.toString();

        File ttfFolder = new File(rootDir, "ttf/");
        ensureDir(ttfFolder);
        ttfDir = ttfFolder.toString();

        File filterFolder = new File(rootDir, "filter/");
        ensureDir(filterFolder);
        filterDir = filterFolder.toString();

        File transitionFolder = new File(rootDir, "transition/");
        ensureDir(transitionFolder);
        transitionDir = transitionFolder.toString();

        File musicFolder = new File(rootDir, "music/");
        ensureDir(musicFolder);
        musicDir = musicFolder.toString();

        File draftFolder = new File(rootDir, "draft/");
        ensureDir(draftFolder);
        draftDir = draftFolder.toString();

        File thumbnailFolder = new File(rootDir, "thumbnail/");
        ensureDir(thumbnailFolder);
        thumbnailDir = thumbnailFolder.toString();

        File maskFolder = new File(rootDir, "mask/");
        ensureDir(maskFolder);
        maskDir = maskFolder.toString();

        File animFolder = new File(rootDir, "anim/");
        ensureDir(animFolder);
        animDir = animFolder.toString();

        File animPaintFolder = new File(rootDir, "anim_paint/");
        ensureDir(animPaintFolder);
        animPaintDir = animPaintFolder.toString();

        File effectsFolder = new File(rootDir, "effects/");
        ensureDir(effectsFolder);
        effectsDir = effectsFolder.toString();

        File compressFolder = new File(rootDir, "compress/");
        ensureDir(compressFolder);
        compressDir = compressFolder.toString();

        File templateFolder = new File(rootDir, "template/");
        ensureDir(templateFolder);
        templateDir = templateFolder.toString();

        File flowerFolder = new File(rootDir, "flower/");
        ensureDir(flowerFolder);
        flowerDir = flowerFolder.toString();

        File particleFolder = new File(rootDir, "particle/");
        ensureDir(particleFolder);
        particleDir = particleFolder.toString();

        File doodleFolder = new File(rootDir, "doodle/");
        ensureDir(doodleFolder);
        doodleDir = doodleFolder.toString();

        File themeFolder = new File(rootDir, "theme/");
        ensureDir(themeFolder);
        themeDir = themeFolder.toString();

        File textFolder = new File(rootDir, "text/");
        ensureDir(textFolder);
        textDir = textFolder.toString();

        // The three export folders live in the public Music/ve tree. Their .nomedia marker is
        // removed, so other apps can see the exported files.
        File audioExportFolder = Environment.getExternalStoragePublicDirectory(getPublicMusicRelativePath() + "/audio");
        setNoMediaFlag(audioExportFolder, true);
        audioExportDir = audioExportFolder.toString();

        File textExportFolder = Environment.getExternalStoragePublicDirectory(getPublicMusicRelativePath() + "/text");
        setNoMediaFlag(textExportFolder, true);
        textExportDir = textExportFolder.toString();

        File exportTextFolder = Environment.getExternalStoragePublicDirectory(getPublicMusicRelativePath() + "/export_text");
        setNoMediaFlag(exportTextFolder, true);
        exportTextDir = exportTextFolder.toString();

        // The sticker folder sits inside temp. clearTempFiles only deletes entries directly in
        // temp that match its prefixes, and "sticker" matches none of them.
        File stickerFolder = new File(rootDir, "temp/sticker/");
        ensureDir(stickerFolder);
        stickerDir = stickerFolder.toString();
    }

    public static String getDownloadFile(String name) {
        // The name is used as given, without hashing, and the result is canonical or null.
        return toCanonicalPath(new File(downloadDir, name));
    }
}
