/*
 * Extracts zip archives from an absolute file path or an app asset into a directory, and builds
 * zip archives from a file or a folder. The unzip overloads funnel into the Context overload,
 * which opens src as an asset or file stream and picks a destination (by default the zip's
 * parent). It then hands off to the InputStream overload, which writes each entry under per-entry
 * size and entry-count limits and returns the deepest folder shared by the extracted files. zip
 * walks the source recursively through addToZip, skipping entry paths listed in exclude.
 */
package com.alvaza.base.lib.utils.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.lib.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipImp {
    public static String unzip(File src, File dst) throws IOException {
        return unzip(src.getAbsolutePath(), dst.getAbsolutePath());
    }

    public static String unzip(String src, String dst) throws IOException {
        // Defaults: no practical per-entry size limit (Integer.MAX_VALUE) and at most 1024
        // entries.
        return unzip(null, src, dst, Integer.MAX_VALUE, 1024);
    }

    public static String unzip(String src, String dst, int maxFileSize, int maxFileCount) throws IOException {
        return unzip(null, src, dst, maxFileSize, maxFileCount);
    }

    /**
     * 解压缩zip文件，单个文件大小限制为Integer.MAX_VALUE，文件个数限制为1024。
     *
     * @param src          zip路径，可接收以"/"开头的绝对路径，和以"asset:/"开头的asset路径。
     * @param dst          解压路径。可接收以"/"开头的绝对路径，默认为解压zip所在目录。
     * @return 解压之后文件夹路径，有可能为空。
     */
    public static String unzip(Context context, String src, String dst) throws IOException {
        return unzip(context, src, dst, Integer.MAX_VALUE, 1024);
    }

    public static String unzip(Context context, String src, String dst, int maxFileSize, int maxFileCount) throws IOException {
        if (TextUtils.isEmpty(src))
            return null;
        InputStream ins;
        if (src.startsWith("asset:/") && context != null) {
            if (TextUtils.isEmpty(dst))
                return null;
            src = src.replaceFirst("asset:///", "").replaceFirst("asset://", "");
            ins = context.getAssets().open(src);
        } else {
            if (!src.startsWith("/"))
                return null;
            ins = new FileInputStream(src);
        }
        File dstPath = null;
        // A dst that is not absolute is ignored and the default is used. For an asset the default
        // is the parent of the stripped asset name: "zips/a.zip" gives the relative folder "zips",
        // while "a.zip" has no parent, so null is returned.
        if (!TextUtils.isEmpty(dst) && dst.startsWith("/"))
            dstPath = new File(dst);

        try {
            if (dstPath == null) {
                dstPath = new File(src).getParentFile();
                if (dstPath == null)
                    return null;
            }
            return unzip(ins, dstPath, maxFileSize, maxFileCount);
        } finally {
            // The source stream is closed even when the method returns null for a missing
            // destination.
            ins.close();
        }
    }

    /**
     * Returns the folder shared by all extracted files, ending in "/", or dstPath's absolute path
     * when there is none. Any failure, including the IllegalStateException thrown for the size and
     * count limits, reaches the caller as an IOException.
     */
    public static String unzip(InputStream ins, File dstPath, int maxFileSize, int maxFileCount) throws IOException {
        ZipInputStream zis = new ZipInputStream(ins);
        String strPath = null;
        try {
            ZipEntry ze;
            ArrayList<String> foldList = new ArrayList<>();
            final String dstPathCanonicalPath = dstPath.getCanonicalPath();
            int zipCounts = 0;
            // Byte count of the current entry only; it is reset after each entry, so maxFileSize
            // limits each file and not the archive total.
            int zipFileSize = 0;
            byte[] buffer = new byte[4096];
            while ((ze = zis.getNextEntry()) != null) {
                String zipName = ze.getName();
                File zipFile = new File(dstPath, zipName);
                // Names containing "../" are skipped before any file is created and do not count
                // toward maxFileCount.
                if (zipName.contains("../")) {
                    Log.e("ZipImp", "unzip:  SecurityException  zipName: " + zipName);
                    continue;
                }
                String canonicalPath = zipFile.getCanonicalPath();
                // Entries whose canonical path falls outside the destination are logged and
                // skipped below without being counted.
                if (canonicalPath.startsWith(dstPathCanonicalPath)) {
                    if (!ze.isDirectory()) {
                        zipFile = buildFile(zipFile, false);
                        FileOutputStream fout = new FileOutputStream(zipFile);
                        try {
                        int readLen;
                        while ((readLen = zis.read(buffer, 0, buffer.length)) >= 0) {
                            zipFileSize += readLen;
                            // With full 4096-byte reads and maxFileSize 10000, 4096 and 8192 bytes
                            // are written, then the third read brings the count to 12288 and the
                            // loop stops. The partial file stays on disk and the throw below
                            // aborts the whole extraction.
                            if (zipFileSize > maxFileSize) {
                                break;
                            }
                            fout.write(buffer, 0, readLen);
                        }
                        fout.flush();
                        } finally {
                            fout.close();
                        }

                        if (zipFileSize > maxFileSize) {
                            throw new IllegalStateException("File to be unzipped is huge."); //$NON-NLS-1$
                        }

                        // Folders of files whose path contains "_macosx" in any letter case are
                        // left out of the result; each other parent is recorded once, ending in
                        // "/".
                        if (!zipFile.getAbsolutePath().toLowerCase().contains("_macosx")) {
                            String path = zipFile.getParent() + "/";
                            if (!foldList.contains(path)) {
                                foldList.add(path);
                            }
                        }
                    } else {
                        buildFile(zipFile, true);
                    }
                    // Directory entries also count, and the check runs after writing, so entry
                    // number maxFileCount + 1 is already on disk when the exception is thrown.
                    zipCounts++;
                    zipFileSize = 0;
                    if (zipCounts > maxFileCount) {
                        throw new IllegalStateException("Too many files"); //$NON-NLS-1$
                    }
                } else {
                    Log.e("ZipImp", "unzip:  SecurityException : " + zipFile.getAbsolutePath() + " canonicalPath:" + canonicalPath + " dstDirCanonicalPath:" + dstPathCanonicalPath);
                }
            }
            int size = foldList.size();
            // For "/d/x/a/" and "/d/x/b/" the shared folder is "/d/x/"; an empty prefix leaves
            // strPath null, so dstPath is used.
            if (size >= 2) {
                String common = foldList.get(0);
                for (int i = 1; i < size; i++) {
                    common = commonPrefix(common, foldList.get(i));
                }
                if (!TextUtils.isEmpty(common))
                    strPath = common;
            } else if (size == 1)
                strPath = foldList.get(0);

            if (!TextUtils.isEmpty(strPath)) {
                File file = new File(strPath);
                // A result that is not a directory falls back to its parent.
                if (!file.isDirectory()) {
                    strPath = file.getParent() + "/";
                }
            }
            foldList.clear();
        } catch (Exception ex) {
            throw new IOException(ex);
        } finally {
            zis.close();
        }
        // Covers archives with no file entries, or with only "_macosx" files.
        if (TextUtils.isEmpty(strPath)) {
            strPath = dstPath.getAbsolutePath();
        }
        LogUtil.i("ZipImp", "unzip:dst->" + strPath);
        return strPath;
    }

    /**
     * Creates directories for directory entries. For a file it creates only a missing parent, and
     * puts an empty .nomedia file in that newly made parent; parents that already exist get none.
     */
    public static File buildFile(File src, boolean isDir) {
        if (isDir) {
            src.mkdirs();
        } else {
            if (!src.getParentFile().exists()) {
                src.getParentFile().mkdirs();
                File niedia = new File(src.getParentFile(), ".nomedia");
                if (!niedia.exists()) {
                    try {
                        niedia.createNewFile();
                    } catch (IOException ignored) {
                    }
                }
                src = new File(src.getAbsolutePath());
            }
        }
        return src;
    }

    /**
     * Returns the longest common leading path of both strings, cut after the last shared "/".
     */
    private static String commonPrefix(String s1, String s2) {
        int n = Math.min(s1.length(), s2.length());
        int i = 0;
        while (i < n && s1.charAt(i) == s2.charAt(i)) {
            i++;
        }
        // Tracing "/d/x/a/" against "/d/x/b/": the first mismatch is at i = 5, the last "/" at or
        // before index 4 is at 4, and the result is "/d/x/". With no shared first character, i is
        // 0, lastIndexOf gives -1 and the result is empty.
        return s1.substring(0, s1.lastIndexOf('/', i - 1) + 1);
    }

    /**
     * A single file is stored at the archive root under its own name, and exclude is not applied
     * to it. A folder's contents go under a top folder named after the archive minus its
     * extension, so "out.zip" gives "out/". IOExceptions are printed here and not passed to the
     * caller.
     */
    public static void zip(String pathSrc, String pathDst, String... exclude) throws IOException {

        File archiveFile = new File(pathDst);
        File sourcePathFile = new File(pathSrc);
        ZipOutputStream zos = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(archiveFile);
            zos = new ZipOutputStream(fos);

            if (sourcePathFile.isFile()) {
                //压缩单个文件
                addToZip(zos, sourcePathFile, "", null);
            } else {
                //压缩一个文件夹下，所有文件
                File[] fileArray = sourcePathFile.listFiles();
                String zipName = archiveFile.getName();
                String path = "";
                // An archive name without a dot gives an empty prefix, so entries sit at the root
                // and exclude names are compared as given.
                if (zipName.contains(".")) {
                    path = zipName.substring(0, zipName.lastIndexOf(".")) + "/";
                }
                for (int i = 0; i < fileArray.length; i++) {
                    addToZip(zos, fileArray[i], path, path, exclude);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only exact matches count: the entry path must equal the header plus one exclude name. A
     * folder's path has no trailing "/" at this point, so excluding "cache" skips "out/cache" and
     * its whole subtree.
     */
    private static boolean isExclude(String filePath, String pathHeader, String... exclude) {
        boolean isExclude = false;
        if (exclude == null || TextUtils.isEmpty(filePath))
            return isExclude;
        int count = exclude.length;
        boolean noHeader = TextUtils.isEmpty(pathHeader);

        for (int i = 0; i < count; i++) {
            if (TextUtils.equals(filePath, noHeader ? exclude[i] : pathHeader + exclude[i])) {
                isExclude = true;
                break;
            }
        }
        return isExclude;
    }

    /**
     * Builds each entry path by joining the base path with the file name; directories recurse with
     * that path plus "/" and get no entry of their own, so empty folders are left out of the
     * archive. A failure on one file is printed and the walk goes on with the rest.
     */
    private static void addToZip(ZipOutputStream zos, File sourceFile, String zipBasePath, String excludePath, String... exclude) {

        String zipFilePath = zipBasePath + sourceFile.getName();
        if (isExclude(zipFilePath, excludePath, exclude)) {
            return;
        }
        if (sourceFile.isDirectory()) {
            File[] files = sourceFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                addToZip(zos, files[i], zipFilePath + "/", excludePath, exclude);
            }
        } else {
            FileInputStream fis = null;
            byte[] buffer = new byte[4096];
            try {
                fis = new FileInputStream(sourceFile);
                ZipEntry zipEntry = new ZipEntry(zipFilePath);
                zos.putNextEntry(zipEntry);
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }

                zos.closeEntry();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
