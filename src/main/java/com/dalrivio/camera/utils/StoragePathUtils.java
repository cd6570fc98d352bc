/*
 * Keeps the app's storage layout in static fields and builds file paths from them. setStorageRoot
 * must run first. It fills every directory field through initDirectories, and until then the
 * getters return null and the path builders that depend on those fields fail. Each directory is
 * created on demand and gets a .nomedia marker, which Android's media scanner treats as "skip this
 * folder". Only resolveFilePath with bHide true removes that marker. New file names come from a
 * prefix plus a timestamp. Cache names come from String.hashCode or an MD5, and a small bounded
 * search finds files by name.
 */
package com.dalrivio.camera.utils;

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
import java.io.IOException;
import java.util.Date;

/**
 * @ 路径管理类
 */

public class StoragePathUtils {

    private static String rootDir;
    private static String videosDir;//视频
    private static String assetDir;//素材
    private static String tempDir;// 临时文件夹
    private static String shotImagesDir;// 拍照图片目录
    private static String downloadDir;
    private static String compressDir;
    private static String cameraDir;
    private static String animDir;
    private static String subsDir;// 字幕
    private static String ttfDir;// 字体
    private static String themeDir;// 主题
    private static String mvDir;// mv
    private static String aeDir;// ae组件包
    private static String filterDir;// 滤镜
    private static String transitionDir;// 转场
    private static String musicDir;// 音乐
    private static String musicCopyDir;// 音乐
    private static String particleDir;// 粒子
    private static String specialAltDir;
    private static String assetCopyDir;
    private static String effectsDir;
    private static String downloadCacheDir;
    private static String specialDir;

    /**
     * 路径工具最前面的调用，
     * 调用了 {@link #newPhotoFilePath(boolean)}或者{@link #newVideoFilePath()}之类，才能使用。
     * 具体需要的权限，那里检测一下权限。
     *
     * @param context context
     * @param finalRootDir 根目录
     */
    @SuppressLint("NewApi")
    public static void setStorageRoot(Context context, File finalRootDir) {
        // The permission check applies only on API 23+ and only when the root lies outside the
        // app's own external storage. The test compares against the parent of
        // getExternalFilesDir(null), so any root under that parent passes without a check. If
        // getExternalFilesDir returns null, the root counts as outside.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && finalRootDir != null) {
            File externalFilesDir = context.getExternalFilesDir(null);
            boolean isContains = externalFilesDir == null ?
                    false : finalRootDir.getAbsolutePath().startsWith(externalFilesDir.getParent());
            if (!isContains) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    //当设备没有保存权限时使用默认路径完成初始化
                    initDirectories(context, context.getExternalFilesDir("ve"));
                    throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + finalRootDir.getAbsolutePath());
                }
            }
        }

        // A null root falls back to the app's external "ve" files folder.
        initDirectories(context, (finalRootDir == null) ? context.getExternalFilesDir("ve") : finalRootDir);
    }

    public static final String getShotImagesDir() {
        return shotImagesDir;
    }

    public static final String getVideosDir() {
        return videosDir;
    }

    /**
     * @param folder 路径名，目录
     * @param title  文件名前缀
     * @param v      文件名后缀
     * @param bHide  是否隐藏
     * @return 文件路径
     */
    public static String resolveFilePath(String folder, String title, String v, boolean bHide) {
        // Only the path is built; the file itself is not created. Two calls within the same second
        // with the same folder and prefix return the same path.
        File sd = new File(folder);
        updateNoMediaMarker(sd, bHide);
        return new File(sd, buildTimestampFileName(title, v)).toString();
    }

    /**
     * 默认的输出目录 (DIRECTORY_DCIM + "/ve")
     */
    public static String getDefaultOutputDir() {
        // Public DCIM folder; unlike getDcimVePath this returns an absolute path.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ve").getAbsolutePath();
    }

    /**
     * 默认路径下的一个文件
     *
     * @return 默认图片路径
     */
    public static String newDefaultPhotoPath() {
        // Passing true removes any .nomedia marker, so files saved here stay visible to the media
        // scanner.
        return resolveFilePath(getDefaultOutputDir(), "IMG", "jpg", true);
    }

    public static String newVideoFilePath() {
        String title = "VIDEO";
        return newFilePathInDir(videosDir, title, "mp4");
    }

    public static String newPhotoFilePath(boolean isSecrecy) {
        // When the flag is set, the photo goes to the public DCIM/ve folder instead of the app's
        // shotImages folder.
        if (isSecrecy) return newDefaultPhotoPath();

        return newFilePathInDir(getShotImagesDir(), "IMG", "jpg");
    }

    public static String newAudioFilePath(String fileCache) {
        if (TextUtils.isEmpty(fileCache)) return resolveFilePath(getDefaultOutputDir(), "AUDIO", "mp3", true);

        return resolveFilePath(fileCache, "AUDIO", "mp3", true);
    }

    /**
     * 在指定目录生成文件路径
     *
     * @param dir 目录
     * @param title 文件名前缀
     * @param ended 文件名后缀
     * @return 文件路径
     */
    public static String newFilePathInDir(String dir, String title, String ended) {
        return resolveFilePath(dir, title, ended, false);
    }

    /**
     * 生成 "前缀_yyyyMMdd_kkmmss.后缀" 形式的文件名
     *
     * @param Prefix 文件名前缀，不要出现中文，不要出现空格。
     * @param ended 文件名后缀，不要出现中文，不要出现空格。
     * @return 文件名
     */
    public static String buildTimestampFileName(String Prefix, String ended) {
        // Android's DateFormat "kk" gives hours 1–24. A prefix of IMG and suffix of jpg yields
        // IMG_<yyyyMMdd>_<kkmmss>.jpg.
        return String.format("%s_%s.%s", Prefix, DateFormat.format("yyyyMMdd_kkmmss", new Date()), ended);
    }

    public static String getAeDir() {
        return aeDir;
    }

    /**
     * 素材的根目录
     */
    public static String getAssetDir() {
        return assetDir;
    }

    /**
     * The storage root setStorageRoot chose.
     */
    public static String getRootPath() {
        return rootDir;
    }

    /**
     * Where assets copied out of the apk are kept.
     */
    public static String getAssetCacheDir() {
        return assetCopyDir;
    }

    /**
     * @param dir 路径
     * @param name 文件名
     * @return 将调整的文件读取出来
     */
    public static String readTextFromPath(String dir, String name) {
        // If dir names a file, that file is read directly. Otherwise the search in findFilePath
        // picks the first file whose name contains name, and null is returned when nothing
        // matches.
        if (TextUtils.isEmpty(dir))
            return null;
        File file = new File(dir);
        if (file.isFile()) {
            return FileUtils.readTxtFile(file);
        } else {
            String tempPath = findFilePath(dir, name);
            if (tempPath == null)
                return null;
            return FileUtils.readTxtFile(tempPath);
        }
    }

    private static boolean containsNonEmpty(String str, String search) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(search))
            return false;
        return str.contains(search);
    }

    public static String findFilePath(String dir, String name) {
        if (TextUtils.isEmpty(dir))
            return null;
        if (TextUtils.isEmpty(name))
            return dir;
        File file = new File(dir);
        if (file.isFile())
            return dir;
        // An empty name or a dir that is already a file returns dir unchanged, without checking
        // that the path exists.
        return findFileRecursive(file, name, 0);
    }

    /**
     * @param file 文件
     * @param name 指定文件名
     * @param depth 当前搜索深度，最多三层
     * @return 找到的文件
     */
    private static String findFileRecursive(File file, final String name, int depth) {
        // Depths 0 to 2 are searched, so a file in dir/a/b is found but one in dir/a/b/c is not.
        // Matching is by substring, so "lut" matches "mylut.png".
        if (file == null || TextUtils.isEmpty(name) || depth >= 3)
            return null;
        if (file.isFile())
            return containsNonEmpty(file.getName(), name) ? getCanonicalPathOrNull(file) : null;
        File[] files = file.listFiles();
        if (files == null || files.length <= 0)
            return null;
        // Files at the current level are checked before any subfolder, so a shallow match wins.
        // Among siblings, the order is whatever listFiles returns.
        for (File f : files) {
            if (f.isFile() && containsNonEmpty(f.getName(), name))
                return getCanonicalPathOrNull(f);
        }
        for (File f : files) {
            if (f.isDirectory()) {
                String tmp = findFileRecursive(f, name, depth + 1);
                if (!TextUtils.isEmpty(tmp))
                    return tmp;
            }
        }
        return null;
    }

    /**
     * A null context or root returns early and leaves any earlier paths in place. Every folder
     * lives under rootDir except shotImagesDir, which sits in the app's external DCIM files
     * folder.
     */
    private static void initDirectories(Context context, File finalRoot) {
        if (context == null || finalRoot == null)
            return;
        ensureDirectory(finalRoot);
        rootDir = finalRoot.toString();

        File videos = new File(rootDir, "videos/");
        ensureDirectory(videos);
        videosDir = videos.toString();

        // 最终保存路径 secrecy是隐藏media目录
        File secrecy = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "shotImages/");
        ensureDirectory(secrecy);
        shotImagesDir = secrecy.toString();

        File temp = new File(rootDir, "temp/");
        ensureDirectory(temp);
        tempDir = temp.toString();

        File asset = new File(rootDir, "asset/");
        ensureDirectory(asset);
        assetDir = asset.toString();

        // Points at the same "asset/" folder as assetDir.
        File assetCopy = new File(rootDir, "asset/");
        ensureDirectory(assetCopy);
        assetCopyDir = assetCopy.toString();

        File download = new File(rootDir, "download/");
        ensureDirectory(download);
        downloadDir = download.toString();

        // The download cache and the download folder are the same directory, so getZipCachePath
        // and getDownloadCachePath write into downloadDir.
        downloadCacheDir = download.toString();

        File particle = new File(rootDir, "particle/");
        ensureDirectory(particle);
        particleDir = particle.toString();

        File special = new File(rootDir, "specail/");
        ensureDirectory(special);
        specialDir = special.toString();

        File subsDirFile = new File(rootDir, "subs/");
        ensureDirectory(subsDirFile);
        subsDir = subsDirFile.toString();

        // Same "specail/" folder as specialDir.
        File specialAltDirFile = new File(rootDir, "specail/");
        ensureDirectory(specialAltDirFile);
        specialAltDir = specialAltDirFile.toString();

        File ttDirFile = new File(rootDir, "ttf/");
        ensureDirectory(ttDirFile);
        ttfDir = ttDirFile.toString();

        File theme = new File(rootDir, "theme/");
        ensureDirectory(theme);
        themeDir = theme.toString();

        File mv = new File(rootDir, "mv/");
        ensureDirectory(mv);
        mvDir = mv.toString();

        File ae = new File(rootDir, "ae/");
        ensureDirectory(ae);
        aeDir = ae.toString();

        File filter = new File(rootDir, "filter/");
        ensureDirectory(filter);
        filterDir = filter.toString();

        File transition = new File(rootDir, "transition/");
        ensureDirectory(transition);
        transitionDir = transition.toString();

        File music = new File(rootDir, "music/");
        ensureDirectory(music);
        musicDir = music.toString();

        File anim = new File(rootDir, "anim/");
        ensureDirectory(anim);
        animDir = anim.toString();

        File compress = new File(rootDir, "compress/");
        ensureDirectory(compress);
        compressDir = compress.toString();

        // Same "music/" folder as musicDir, so music cache files share that folder.
        File musicCopy = new File(rootDir, "music/");
        ensureDirectory(musicCopy);
        musicCopyDir = musicCopy.toString();

        File camera = new File(rootDir, "camera/");
        ensureDirectory(camera);
        cameraDir = camera.toString();

        File effects = new File(rootDir, "effects/");
        ensureDirectory(effects);
        effectsDir = effects.toString();
    }

    /**
     * With bHide false, every directory made this way gets a .nomedia marker.
     */
    public static void ensureDirectory(File folder) {
        updateNoMediaMarker(folder, false);
    }

    /**
     * 创建目录，并按需删除或创建 .nomedia 文件
     *
     * @param file file
     * @param bHide 是否隐藏
     */
    public static void updateNoMediaMarker(File file, boolean bHide) {
        // mkdirs creates any missing parents. A failure is not reported, and the later
        // createNewFile then fails silently inside the empty catch.
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, ".nomedia");
        if (bHide) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String newAudioFileName() {
        return buildTimestampFileName("AUDIO", "mp3");
    }

    //删除文件
    public static void deleteFile(String path) {
        File file = new File(path);
        // Only regular files are removed; directories and missing paths are ignored, as is the
        // result of delete.
        if (!file.isFile())
            return;
        if (file.exists()) {
            boolean delete = file.delete();
        }
    }

    /**
     * 素材目录下的文件路径
     *
     * @param name 文件名前缀，可为空
     * @param fileName 文件名
     */
    public static String getSpecialFilePath(String name, String fileName) {
        String filePath;
        // Requires setStorageRoot first, since new File(null) throws NullPointerException.
        File sourceFile = new File(getAssetDir());
        ensureDirectory(sourceFile);

        if (TextUtils.isEmpty(name)) {
            filePath = new File(sourceFile, fileName).toString();
        } else {
            // For example, name "a" and fileName "b.png" give <assetDir>/a_b.png.
            filePath = new File(sourceFile, String.format("%s_%s", name, fileName)).toString();
        }
        return filePath;
    }

    /**
     * @return 下载目录
     */
    public static String getDownloadDir() {
        return downloadDir;
    }

    public static String getZipCachePath(String zip) {
        if (zip == null) {
            zip = CameraUtils.randomUuid();
        }
        // Names come from String.hashCode, so different inputs can share a name, and negative
        // hashes give a leading '-'. For example, "a" hashes to 97 and maps to 97.zip.
        File file = new File(downloadCacheDir, zip.hashCode() + ".zip");
        return getCanonicalPathOrNull(file);
    }

    public static String getCanonicalPathOrNull(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * @param parent 父级目录
     * @param fileMd5 文件名
     * @return 转换为绝对路径的文件
     */
    public static String joinCanonicalPath(String parent, String fileMd5) {
        if (TextUtils.isEmpty(parent) || TextUtils.isEmpty(fileMd5))
            return null;
        File file = new File(parent, fileMd5);
        return getCanonicalPathOrNull(file);
    }

    /**
     * @return 滤镜的本地路径
     */
    public static String getFilterDir() {
        return filterDir;
    }

    /**
     * @return 下载的音乐缓存地址
     */
    public static String getMusicCachePath(String fileMd5) {
        if (TextUtils.isEmpty(fileMd5))
            fileMd5 = "ve";
        // An empty id is replaced by "ve" before hashing, so all such calls map to one file. The
        // result is null if musicCopyDir was never set.
        return joinCanonicalPath(musicCopyDir, MD5.getMD5(fileMd5) + ".mp3");
    }

    /**
     * 粒子文件名称
     */
    public static String getParticlePath(String name) {
        if (TextUtils.isEmpty(name))
            name = "particle" + CameraUtils.generateId();
        // The particle file is named by the hash of the name; an empty name gets a generated one,
        // so each such call yields a fresh path.
        return joinCanonicalPath(particleDir, String.valueOf(name.hashCode()));
    }

    public static String getDownloadCachePath(String fileName) {
        if (fileName == null) {
            fileName = CameraUtils.randomUuid();
        }
        // Same folder as getZipCachePath but with no extension, so "a" gives 97 here and 97.zip
        // there.
        return joinCanonicalPath(downloadCacheDir, String.valueOf(fileName.hashCode()));
    }

    /**
     * @param fileName 文件名称
     * @return 滤镜目录下的文件
     */
    public static String getFilterFilePath(String fileName) {
        return joinCanonicalPath(filterDir, fileName);
    }

    public static String getEffectsDir() {
        return effectsDir;
    }

    public static String getDcimVePath() {
        // A relative path ("DCIM/ve"), not an absolute one like getDefaultOutputDir.
        return Environment.DIRECTORY_DCIM + "/ve";
    }
}
