package com.welnelin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

public class PathUtils {

    /**
     * The file path of a file or content URI; a content URI whose provider gives no file path, and
     * any other string, are returned as given.
     */
    public static String getRealPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        Uri uri = Uri.parse(path);
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme()) && context != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (!TextUtils.isEmpty(data)) {
                        return data;
                    }
                }
            } catch (RuntimeException ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }
}
