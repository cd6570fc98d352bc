/*
 * Provides file helpers for the rest of the library. Existence checks and text reads dispatch on
 * path form: an asset: prefix reads from the app assets, a content or file prefix goes through the
 * ContentResolver, and anything else is a plain File. Zip and unzip calls are thin pass-throughs
 * to ZipImp. Recursive delete, size, move and copy helpers walk directories depth-first. The copy
 * methods report progress through IExport on a 0–100 scale or IExport2 on a 0–1000 scale. With
 * IExport2, a true return from onProgress cancels the copy and deletes the partial target.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvaza.base.lib.utils.internal.ZipImp;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    public static boolean isExist(String path) {
        // Passes a null context, so the two-argument overload falls back to
        // CoreUtils.getContext().
        return isExist(null, path);
    }

    public static boolean isExist(Context context, String path) {
        boolean isExist = false;
        InputStream in = null;
        // An empty or null path is reported as missing.
        if (!TextUtils.isEmpty(path)) {
            if (null == context) {
                context = CoreUtils.getContext();
            }
            if (path.startsWith("asset:/") && context != null) {
                path = path.replaceFirst("asset:///", "");
                path = path.replaceFirst("asset://", "");
                try {
                    in = context.getAssets().open(path);
                    // Opening the asset stream is the existence test; any exception leaves the
                    // result false, and the stream is closed straight away.
                    isExist = null != in;
                } catch (Exception e) {
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else if ((path.startsWith("content") || path.startsWith("file")) && context != null) {
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    String sPath = path;
                    if (path.contains("|")) {
                        sPath = path.substring(0, path.indexOf("|"));
                    }
                    parcelFileDescriptor = context.getContentResolver()
                            .openFileDescriptor(Uri.parse(sPath), "r");
                    isExist = null != parcelFileDescriptor;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (parcelFileDescriptor != null) {
                        try {
                            parcelFileDescriptor.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // Plain paths use the File overload, so a zero-length file counts as missing.
                isExist = isExist(new File(path));
            }
        }
        return isExist;
    }

    /**
     * file是否存在且非空
     */
    public static boolean isExist(File file) {
        return null != file && file.exists() && file.length() > 0;
    }

    /**
     * 读取文件转字符串
     *
     * @return 返回文件字符串内容
     */
    public static String readTxtFile(String path) {
        // With a null context an asset: path cannot be read from assets and is tried as a plain
        // file path instead.
        return readTxtFile(null, path);
    }

    public static String readTxtFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("asset:/") && context != null) {
            String json = null;
            try {
                path = path.replaceFirst("asset:///", "");
                path = path.replaceFirst("asset://", "");
                InputStream is = context.getAssets().open(path);
                // readStream closes the asset stream on every path.
                json = readStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return json;
        } else {
            return readTxtFile(new File(path));
        }
    }

    public static String readTxtFile(File configPath) {
        // A missing or zero-length file yields null rather than an empty string.
        if (configPath != null && configPath.exists() && 0 != configPath.length()) {
            String json = null;
            try {
                json = readStream(new FileInputStream(configPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return json;
        }
        return null;
    }

    /**
     * Takes ownership of isSource and closes it in finally whether reading succeeds or fails.
     */
    private static String readStream(InputStream isSource) {
        if (null == isSource) {
            return null;
        }
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            isr = new InputStreamReader(isSource, "UTF-8");
            reader = new BufferedReader(isr);
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with \n and the result is trimmed, so a\r\nb\r\n comes back
                // as a\nb. Leading and trailing blank lines and spaces are lost.
                buffer.append(line);
                buffer.append("\n");
            }
            isr.close();
            reader.close();
            // The readers are closed here and again in finally; under the Closeable contract a
            // second close has no effect.
            return buffer.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (null != isr) {
                    isr.close();
                }
                if (null != isSource) {
                    isSource.close();
                }
            } catch (IOException e) {
            }
        }
        // Reached only when reading failed.
        return null;
    }

    public static File buildFile(String filePath, boolean targetType) {
        // The meaning of targetType is decided in ZipImp.buildFile; these overloads only wrap
        // paths in File.
        return ZipImp.buildFile(new File(filePath), targetType);
    }

    public static File buildFile(File file, boolean targetType) {
        return ZipImp.buildFile(file, targetType);
    }

    public static String unzip(File file, File outDir) throws IOException {
        return ZipImp.unzip(file, outDir);
    }

    // ------------------------------------------------------------------
    // --------------------------zip--------------------------------------
    // ------------------------------------------------------------------

    /**
     * 解压压缩文件
     *
     * @param filePath -源文件路径
     * @param dirPath  -目标文件路径
     */
    public static String unzip(String filePath, String dirPath) throws IOException {
        return ZipImp.unzip(filePath, dirPath);
    }

    /**
     * 解压压缩文件
     *
     * @param filePath -源文件路径
     * @param dirPath  -目标文件路径
     */
    public static String unzip(String filePath, String dirPath, int unzipPictureLength, int timeout) throws IOException {
        return ZipImp.unzip(filePath, dirPath, unzipPictureLength, timeout);
    }

    /**
     * 解压压缩文件
     *
     * @param filePath -源文件路径
     * @param dirPath  -目标文件路径
     */
    public static String unzip(Context context, String filePath, String dirPath) throws IOException {
        return ZipImp.unzip(context, filePath, dirPath);
    }

    /**
     * 解压压缩文件
     *
     * @param filePath -源文件路径
     * @param dirPath  -目标文件路径
     */
    public static String unzip(Context context, String filePath, String dirPath, int unzipPictureLength, int timeout) throws IOException {
        return ZipImp.unzip(context, filePath, dirPath, unzipPictureLength, timeout);
    }

    /**
     * 压缩文件
     *
     * @param filePath 目标路径
     * @param baseDir  基本路径
     * @param files    源文件
     */
    public static void zip(String filePath, String baseDir, String... files) throws IOException {
        ZipImp.zip(filePath, baseDir, files);
    }

    // ------------------------------------------------------------------
    // ------------------------end zip------------------------------------
    // ------------------------------------------------------------------

    /**
     * 删除文件夹以及目录下的文件
     */
    public static void deleteAll(File file) {
        // Deletes depth-first: children are removed before their directory because File.delete
        // cannot remove a non-empty directory. Delete results are not checked and exceptions are
        // only printed, so callers must test existence afterwards to know whether everything went.
        try {
            if (file == null || !file.exists()) {
                return;
            }
            if (file.isFile()) {
                file.delete();
                return;
            }
            String[] tempPath = file.list();
            // 空目录
            if (tempPath != null && tempPath.length == 0) {
                file.delete();
                return;
            }
            File[] files = file.listFiles();// 获取子文件
            if (files != null && files.length > 0) {
                for (File ff : files) {
                    deleteAll(ff);
                }
            }
            file.delete();// 删除文件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件夹以及目录下的文件
     */
    public static void deleteAll(String filePath) {
        // An empty path does nothing.
        if (!TextUtils.isEmpty(filePath)) {
            deleteAll(new File(filePath));
        }
    }

    /**
     * 写入文件
     */
    public static boolean writeText2File(String str, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return writeText2File(str, new File(filePath));
    }

    /**
     * 写入文件
     */
    public static boolean writeText2File(String str, File file) {
        try {
            // FileOutputStream without append truncates, so any previous content is replaced. A
            // missing parent directory raises FileNotFoundException, which is reported as false.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(str.getBytes("UTF-8"));
            } finally {
                fos.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 复制文件
     *
     * @param srcfile 源文件
     * @param tgefile 目标文件
     * @param export  通知复制过程
     */
    @Deprecated
    public static void copyFile(File srcfile, File tgefile, final IExport export) {
        boolean isExport = null != export;
        InputStream fis = null;
        OutputStream fos = null;
        try {
            fis = new FileInputStream(srcfile);
            fos = new FileOutputStream(tgefile);
            byte[] buf = new byte[4096];
            // size comes from available(), which for a file stream is the byte count left to read
            // when copying starts.
            long size = 0;
            long copied = 0;
            int i = 0;
            int progress = 0;
            int preProgress = 0;
            if (isExport) {
                export.onProgress(0);
            }
            size = fis.available();
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
                if (isExport) {
                    copied += i;
                    // Percent of bytes copied, truncated: with size 10000, reads of 4096 and 8192
                    // give 40 and 81. An empty file never enters the loop, so there is no division
                    // by zero.
                    progress = (int) ((copied + 0.0F) / size * 100.0F);
                    // Only strictly increasing values below 100 are sent; 100 is sent once after
                    // the loop.
                    if (progress > preProgress && progress < 100) {
                        export.onProgress(progress);
                        preProgress = progress;
                    }
                }
            }
            if (isExport) {
                export.onProgress(100);
            }
            fis.close();
            fos.close();

        } catch (IOException ie) {
            ie.printStackTrace();
            if (isExport) {
                // On failure onError is called and the final 100 is not sent.
                export.onError();
            }
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
    }

    public static void syncCopyFile(File srcfile, File tgefile, final IExport2 export) {
        // Returns silently, with no callbacks, when either file is null or the source is missing.
        if (null == srcfile || null == tgefile || !srcfile.exists()) {
            return;
        }
        boolean isExport = null != export;
        InputStream fis = null;
        OutputStream fos = null;
        try {
            fis = new FileInputStream(srcfile);
            fos = new FileOutputStream(tgefile);
            byte[] buf = new byte[4096];
            long size = 0;
            long copied = 0;
            int i = 0;
            int progress = 0;
            int maxPeriod = 1000;
            int preProgress = 0;
            if (isExport) {
                export.onProgress(0, maxPeriod);
            }
            size = fis.available();
            boolean isCancel = false;
            while ((i = fis.read(buf)) != -1) {
                fos.write(buf, 0, i);
                if (isExport) {
                    copied += i;
                    // Progress uses a 0–1000 scale: with size 10000, reads of 4096 and 8192 give
                    // 409 and 819.
                    progress = (int) ((copied + 0.0F) / size * maxPeriod);
                    if (progress > 0 && progress < maxPeriod && progress > preProgress) {
                        // A true return from the listener stops the copy at this point.
                        if (export.onProgress(progress, maxPeriod)) {
                            isCancel = true;
                            break;
                        }
                        preProgress = progress;
                    }
                }
            }
            if (isCancel) {
                // A cancelled copy removes the partial target and skips the final callback.
                deleteAll(tgefile);
            } else if (isExport) {
                export.onProgress(maxPeriod, maxPeriod);
            }
            fis.close();
            fos.close();

        } catch (IOException ie) {
            ie.printStackTrace();
            if (isExport) {
                export.onError();
            }
        } finally {
            closeQuietly(fis);
            closeQuietly(fos);
        }
    }

    public static void syncCopyFolder(File srcfile, File tgefile, IExport2 export) {
        // syncCopyFolder and AsyncCopyFolder differ only in the flag passed to
        // FolderCopyTask.start.
        new FolderCopyTask(srcfile, tgefile, export).start(false);
    }

    public static void AsyncCopyFolder(File srcfile, File tgefile, IExport2 export) {
        new FolderCopyTask(srcfile, tgefile, export).start(true);
    }

    public static void AsyncCopyFile(final File srcfile, final File tgefile, IExport2 l) {
        if (null == srcfile || null == tgefile || !srcfile.exists()) {
            return;
        }
        final IExport2 listener = l;
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            // These fields are shared by the callbacks of this runnable. onBackground writes
            // progress and failed, onprogressUpdate sets cancelled, and onEnd reads failed and
            // cancelled to choose the final outcome.
            boolean hasListener = null != listener;
            int progress = 0;
            boolean cancelled = false;
            boolean failed = false;

            @Override
            public void onprogressUpdate(int pro) {
                if (hasListener) {
                    // A true return from the listener marks the copy as cancelled; the copy loop
                    // reads this flag after each publishProgress call.
                    if (listener.onProgress(pro, 1000)) {
                        cancelled = true;
                    }
                }
            }

            @Override
            public void onBackground() {
                InputStream fis = null;
                OutputStream fos = null;
                try {
                    fis = new FileInputStream(srcfile);
                    fos = new FileOutputStream(tgefile);
                    byte[] buf = new byte[4096];
                    long size = 0;
                    long copied = 0;
                    int i = 0;
                    int preProgress = 0;
                    size = fis.available();
                    while ((i = fis.read(buf)) != -1) {
                        fos.write(buf, 0, i);
                        if (hasListener) {
                            copied += i;
                            progress = (int) ((copied + 0.0F) / size * 1000);
                            // Progress is published only when it passes the last published value
                            // by a random 0 to 3 per-mille, which thins out updates. After 400, a
                            // draw of 2.4 needs at least 403. Values of 1000 or more are never
                            // published here.
                            if (progress > preProgress + Math.random() * 3 && progress < 1000) {
                                preProgress = progress;
                                publishProgress(progress);
                                // The flag is checked only after a publication, so copying
                                // continues until the next published step after the listener asks
                                // to cancel.
                                if (cancelled) {
                                    break;
                                }
                            }
                        }
                    }
                    fis.close();
                    fos.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                    failed = true;
                } finally {
                    closeQuietly(fis);
                    closeQuietly(fos);
                }
            }

            @Override
            public void onStart() {
                if (hasListener) {
                    listener.onProgress(0, 1000);
                }
            }

            @Override
            public void onEnd() {
                // Failure takes priority: onError is called and the target is left as written.
                // Otherwise a cancelled copy deletes the target, and a completed copy reports 1000
                // of 1000.
                if (failed) {
                    if (hasListener) {
                        listener.onError();
                    }
                } else {
                    if (cancelled) {
                        deleteAll(tgefile);
                    } else {
                        if (hasListener) {
                            listener.onProgress(1000, 1000);
                        }
                    }
                }
            }
        });
    }

    @Deprecated
    public interface IExport {
        void onProgress(int progress);

        void onError();
    }

    public static long getFolderSize(File dir) {
        // A null dir, or a path that is not a directory (listFiles gives null), yields 0.
        if (dir == null) {
            return 0;
        }
        long size = 0;
        File[] fileList = dir.listFiles();
        if (fileList != null) {
            try {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        // Directories are summed recursively. An exception partway through keeps
                        // the sum gathered so far.
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * 获取文件后缀
     */
    public static String getSuffix(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File sourceFile = new File(fileName);
        // Returns a suffix only for an existing regular file; directories and missing paths give
        // null.
        if (!sourceFile.exists() || sourceFile.isDirectory()) {
            return null;
        }
        String name = sourceFile.getName();
        if (name.equals("") || name.endsWith(".")) {
            return null;
        }
        int index = name.lastIndexOf(".");
        if (index == -1) {
            return null;
        }
        // Skips past the last dot and lowercases with Locale.US so the result does not depend on
        // the device locale. /sdcard/Photo.JPG gives jpg and a.tar.gz gives gz; a name ending in a
        // dot or with no dot gives null.
        return name.substring(++index).toLowerCase(Locale.US);
    }

    public static String getMimeType(String fileName) {
        String suffixName = getSuffix(fileName);
        if (null == suffixName) {
            return "file/*";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffixName);
        if (!TextUtils.isEmpty(type)) {
            return type;
        }
        return "file/*";
    }

    public static String moveFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        // The source must be an existing regular file and newPath names the destination directory,
        // which is created if missing.
        if (!oldFile.exists() || !oldFile.isFile() || TextUtils.isEmpty(newPath)) {
            return null;
        }
        File file = new File(newPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file keeps its name: moving /a/b.txt to /c targets /c/b.txt, and that absolute path
        // is returned on success.
        newPath = new File(file, oldFile.getName()).getAbsolutePath();
        file = new File(newPath);
        // Null is returned if renameTo does not move the file.
        if (!oldFile.renameTo(file)) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 剪切文件
     */
    public static boolean moveFiles(String strSourceFileName, String strDestDir) {
        try {
            File file = new File(strSourceFileName);
            // A source that is not an existing directory returns false without touching the
            // destination.
            if (file.exists() && file.isDirectory()) {
                File aimFile = new File(strDestDir);
                if (aimFile.exists()) {
                    // delete only removes a file or an empty directory. A non-empty destination
                    // survives, so its contents are merged and same-named files are overwritten.
                    aimFile.delete();
                }
                aimFile.mkdirs();
                String[] filePath = file.list();
                for (int i = 0; i < filePath.length; i++) {
                    File fe = null;
                    // Avoids a doubled separator: /src/ + a.png and /src + / + a.png both give
                    // /src/a.png.
                    if (strSourceFileName.endsWith(File.separator)) {
                        fe = new File(strSourceFileName + filePath[i]);
                    } else {
                        fe = new File(strSourceFileName + File.separator
                                + filePath[i]);
                    }
                    if (fe.isFile()) {
                        FileInputStream fis = new FileInputStream(fe);
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(strDestDir + "/"
                                    + fe.getName().toString());
                            byte[] bus = new byte[8 * 1024];
                            int len;
                            while ((len = fis.read(bus)) != -1) {
                                fos.write(bus, 0, len);
                            }
                            fos.flush();
                            fos.close();
                            fis.close();
                        } finally {
                            closeQuietly(fos);
                            closeQuietly(fis);
                        }
                        // Each file is copied byte-for-byte and then its source is deleted, so a
                        // move works even across file systems.
                        fe.delete();
                    } else if (fe.isDirectory()) {
                        // Subdirectories are moved recursively, then the emptied source directory
                        // is deleted.
                        moveFiles(strSourceFileName + "/" + filePath[i], strDestDir
                                + "/" + filePath[i]);
                        fe.delete();
                    }
                }
                if (file.exists()) {
                    file.delete();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public interface IExport2 {
        /**
         * progress is on the scale given by range (1000 in this class). Returning true asks the
         * copy to cancel and delete its target.
         */
        boolean onProgress(int progress, int range);

        void onError();
    }


    /**
     * 返回 可用空间 MB
     */
    public static long getAvailableMB(String path) {
        long sdCardFreeSize = 0;
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // Creates the parent directories first so that StatFs can be opened on the parent.
                // A path with no parent throws, which is caught and gives 0.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                StatFs statFs = new StatFs(file.getParent());
                // Integer division truncates to whole mebibytes: 1,572,864,000 bytes gives 1500.
                sdCardFreeSize = statFs.getAvailableBytes() / 1024 / 1024;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdCardFreeSize;
    }

    /**
     * Ignores null and swallows IOException from close.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }


}
