/*
 * Picks a uri another app can read a file through: for image, video and audio types it looks the
 * file's absolute path up in the matching media store table and builds a uri from that row's id.
 * Any other type, or a file with no row, falls back to the app's file provider from Android 7 on,
 * or a plain file uri before that.
 */
package com.ve.demo.share;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The uri another app can read a file through: its media library entry when the file is in the
 * library, else the app's file provider (a file uri before Android 7).
 */
public class FileUtil {

    public static Uri getFileUri(Context context, @ShareContentType String type, File file) {
        // A null or absent file yields null, so callers must check the result before sharing.
        if (file == null || !file.exists()) {
            return null;
        }
        Uri uri = null;
        if (ShareContentType.IMAGE.equals(type)) {
            uri = findInMediaStore(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
        } else if (ShareContentType.VIDEO.equals(type)) {
            uri = findInMediaStore(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
        } else if (ShareContentType.AUDIO.equals(type)) {
            uri = findInMediaStore(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file);
        }
        if (uri == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileprovider", so the manifest's
                // provider must use exactly that authority.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        }
        return uri;
    }

    private static Uri findInMediaStore(Context context, Uri table, File file) {
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // A row with id 42 in the video table gives that table's uri with /42 appended.
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        } catch (Exception e) {
            // Any query failure is printed and treated as not found, which sends getFileUri on to
            // its fallback.
            e.printStackTrace();
        }
        return null;
    }
}
