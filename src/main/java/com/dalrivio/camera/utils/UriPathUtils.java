/*
 * Turns content and file URIs into file-system paths. When MediaStore gives no usable path,
 * because there is none or it lies under the app-private storage tree, the content is copied into
 * the external cache dir under its display name. That copy's path is returned, and an existing
 * copy of the same length is reused.
 */
package com.dalrivio.camera.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alvaza.utils.UriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * uri路径转换
 */
public class UriPathUtils {

    /**
     * Returns null for a null stream. Otherwise the destination name must resolve inside the cache
     * dir (the current dir when the cache dir is null), so a name such as "../x" throws
     * IOException before anything is written.
     */
    private static File copyStreamToCache(Context context, InputStream srcStream, String destName) throws IOException {
        if (srcStream != null) {
            File cacheDir = context.getExternalCacheDir();
            File destFile = new File(cacheDir, destName);
            String basePath = (cacheDir != null ? cacheDir : new File("")).getCanonicalPath();
            if (!destFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                throw new IOException("Invalid file name: " + destName);
            }
            if (destFile.exists()) {
                long l = destFile.length();
                //长度不为0且与源相同时直接使用已有文件
                if (l > 0 && l == srcStream.available()) {
                    return destFile;
                }
                destFile.delete();
            }
            byte[] buffer = new byte[8192];
            int read;
            OutputStream outputStream = new FileOutputStream(destFile);
            try {
                while ((read = srcStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } catch (IOException e) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
                destFile.delete();
                throw e;
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return destFile;
        }
        return null;
    }

    public static String getLegacyPath(Context context, Uri uri) {
        return UriUtils.getUriLegacyPath(context, uri);
    }

    public static String resolvePath(Context context, String inPath) {
        // Only strings starting with "content" or "file" are parsed as URIs; every other string is
        // treated as a path already. inPath must not be null.
        if (inPath.startsWith("content") || inPath.startsWith("file")) {
            Uri uri = Uri.parse(inPath);
            return getLegacyPath(context, uri);
        }
        return inPath;
    }


    /**
     * 根据URI还原成路径
     */
    public static String queryFilePath(Context context, Uri uri, String type) {
        if (uri == null) {
            return null;
        }
        String path = null;

        // DATA supplies a direct path when MediaStore has one; DISPLAY_NAME names the cache copy
        // when it does not.
        String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex > -1) {//私有目录下的文件需要复制到缓存
                        path = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(path)) {
                            // The path goes two levels up from the external files dir, e.g. from
                            // /storage/emulated/0/Android/data/pkg/files to
                            // /storage/emulated/0/Android/data. A path under that tree is
                            // discarded so that the content is copied instead.
                            String privateDir = context.getExternalFilesDir("").getParentFile().getParent();
                            if (path.startsWith(privateDir)) {
                                path = null;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(path)) {
                        String fileName = cursor.getString(cursor.getColumnIndex(filePathColumn[1]));
                        // An extension is added only when the name has no dot and a type is given:
                        // "image" adds .jpeg, "audio" adds .mp3 and anything else adds .mp4, so
                        // "IMG_1" with "image/png" becomes "IMG_1.jpeg".
                        if (!fileName.contains(".") && !TextUtils.isEmpty(type)) {
                            if (type.contains("image")) {
                                fileName += ".jpeg";
                            } else if (type.contains("audio")) {
                                fileName += ".mp3";
                            } else {
                                fileName += ".mp4";
                            }
                        }
                        path = copyUriToCache(context, uri, fileName);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    private static String copyUriToCache(Context context, Uri contentUri, String fileName) {
        InputStream ins = null;
        String path = null;
        // A URI without an authority yields null. Every exception is swallowed, including a null
        // result from copyStreamToCache, and each of them leaves the path null.
        if (contentUri.getAuthority() != null) {
            try {
                ins = context.getContentResolver().openInputStream(contentUri);
                path = copyStreamToCache(context, ins, fileName).getPath();
            } catch (Exception e) {
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (Exception e) {
                    }
                }
            }

        }
        return path;
    }

    public static boolean isUri(String path) {
        return UriUtils.isUri(path);
    }

}
