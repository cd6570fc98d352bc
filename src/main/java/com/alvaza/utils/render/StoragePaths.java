/*
 * Creates and records the app's working directories once in init: log, temp, asset, mv and ae
 * under a root, plus app-private corelog and plugin directories. Static getters hand these out,
 * and helpers build timestamped or prefixed file paths inside them. Each directory passed to
 * ensureDir also gets an empty .nomedia file. The getters return null until init has run.
 */
package com.alvaza.utils.render;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

/**
 * Provides directory paths. You must call <code>init()</code>
 * before accessing any of properties.
 */
public final class StoragePaths {
    private static String rootDir;

    // temporary files
    private static String tempDir;

    private static String logDir;

    private static String assetDir;

    private static String mvDir;

    private static String aeDir;

    private static String coreLogDir;

    private static String pluginDir;

    /**
     * if your android api level>=23 Please make sure the value of
     * <code>rootPath</code> parameter has been applied dangerous
     * <code>WRITE_EXTERNAL_STORAGE</code> permission
     */
    public static void init(Context context, File rootPath) throws IllegalAccessException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (rootPath != null) {

                boolean bFound = false, bRequired = true;
                File f = context.getExternalFilesDir(null);
                if (f != null) {
                    String absolutePath = rootPath.getAbsolutePath();
                    String parent = f.getParent();
                    // This is a plain string prefix test: any root whose path starts with the
                    // parent of the app's files directory counts as app-owned and needs no
                    // permission.
                    bFound = absolutePath.startsWith(parent);
                }
                if (!bFound) {
                    f = context.getFilesDir();
                    if (f != null) {
                        String absolutePath = rootPath.getAbsolutePath();
                        String parent = f.getParent();
                        bFound = absolutePath.startsWith(parent);
                    }
                }
                if (bFound) {
                    bRequired = false;
                }

                if (bRequired &&
                        context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + rootPath.getAbsolutePath());
                }
            }
        }
        if (rootPath == null) {
            rootPath = resolveExternalDir(context, "ve");
        }
        ensureDir(rootPath);
        rootDir = rootPath.toString();
        File dir = new File(rootDir, "log/");
        ensureDir(dir);
        logDir = dir.toString();

        dir = new File(rootDir, "temp/");
        ensureDir(dir);
        tempDir = dir.toString();

        dir = new File(rootDir, "asset/");
        ensureDir(dir);
        assetDir = dir.toString();

        // corelog is created with mkdirs rather than ensureDir, so unlike the plugin directory
        // below it gets no .nomedia file.
        dir = context.getDir("corelog", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        coreLogDir = dir.toString();

        dir = new File(rootDir, "mv/");
        ensureDir(dir);
        mvDir = dir.toString();

        dir = new File(rootDir, "ae/");
        ensureDir(dir);
        aeDir = dir.toString();

        dir = context.getDir("AlvaZaPlugin", Context.MODE_PRIVATE);

        ensureDir(dir);
        pluginDir = dir.toString();
    }

    public static final String getRootDir() {
        return rootDir;
    }

    /**
     * Get temporary files directory
     *
     * @return directory
     */
    public static final String getTempDir() {
        return tempDir;
    }

    /**
     * Get log files directory
     */
    public static final String getLogDir() {
        // Recreates the log directory on each call in case it was removed after init.
        String dir = logDir;
        ensureDir(new File(dir));
        return dir;
    }

    public static String getAssetDir() {
        return assetDir;
    }


    public static String getMvDir() {
        return mvDir;
    }

    public static String getAeDir() {
        return aeDir;
    }


    /**
     * Uses the external files subdirectory when storage is mounted and that directory exists;
     * otherwise it uses a same-named subdirectory of the cache directory.
     */
    private static File resolveExternalDir(Context context, String subname) {
        File f;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            f = context.getExternalFilesDir(subname);
            if (f == null || !f.isDirectory()) {
                f = new File(context.getCacheDir(), subname);
            }
        } else {
            // external media not inserted, or not present
            f = new File(context.getCacheDir(), subname);
        }
        return f;
    }

    public static File getPluginDir() {
        return new File(pluginDir);
    }

    /**
     * Failures from mkdirs and createNewFile are not reported, so the caller gets no signal if the
     * directory or marker file could not be made.
     */
    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, ".nomedia");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public static String timestampedPath(String suffix, String ext) {
        return timestampedPath(tempDir, suffix, ext);
    }

    /**
     * Names the file suffix_yyyyMMdd_kkmmss.ext, where kk gives hours 1-24; two calls with the
     * same suffix and ext in the same second produce the same path.
     */
    public static String timestampedPath(String dir, String suffix, String ext) {
        File d = new File(dir);
        ensureDir(d);

        File file = new File(d,
                String.format("%s_%s.%s", suffix, DateFormat.format("yyyyMMdd_kkmmss", new Date()), ext));

        return file.toString();
    }

    /**
     * An empty or null suffix gives assetDir/name; otherwise the result is assetDir/suffix_name.
     */
    public static String assetPath(String suffix, String name) {

        File d = new File(getAssetDir());
        ensureDir(d);

        File file;

        if (TextUtils.isEmpty(suffix)) {
            file = new File(d, name);
        } else {
            file = new File(d, String.format("%s_%s", suffix, name));
        }
        return file.toString();
    }

    /**
     * delete temp files whose names start with the given string
     */
    public static void deleteTempFiles(final String suffix) {
        // A null result from listFiles, for example when the temp directory is missing, means
        // nothing is deleted; failed deletes are ignored.
        File d = new File(getTempDir());

        File[] files = d.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(suffix);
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

}
