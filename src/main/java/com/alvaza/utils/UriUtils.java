package com.alvaza.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Media paths given as Uris (content:// or file://) and the files behind them.
 */
public class UriUtils {

    public static boolean isUri(String path) {
        return MiscUtils.isUri(path);
    }

    /**
     * The file path the media store keeps for a Uri (a file Uri's own path); null when the
     * provider names no file.
     */
    public static String getUriLegacyPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    /**
     * A plain path as it is; a Uri as the path of the file behind it (null when there is none).
     */
    public static String getAbsolutePath(Context context, String path) {
        if (!isUri(path)) {
            return path;
        }
        return getUriLegacyPath(context, Uri.parse(path));
    }
}
