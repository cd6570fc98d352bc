/*
 * Opens a media source given either as a content/file URI string or as a plain path, for bitmap
 * decoding and metadata reading. Each public method tries openParcelFileDescriptor first, which
 * returns null when the string is not a URI or cannot be opened. It then falls back to the
 * path-based API, and closes any descriptor it opened itself.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaSourceUtils {
    public static boolean isContentOrFileUri(String path) {
        // Tests only the prefix, so "content" or "file" without "://" also passes; null and empty
        // strings return false.
        return !TextUtils.isEmpty(path) && (path.startsWith("content") || path.startsWith("file"));
    }

    public static FileDescriptor openFileDescriptor3(Context context, String path) {
        ParcelFileDescriptor pfd = openParcelFileDescriptor(context, path);
        // The descriptor returned here belongs to a ParcelFileDescriptor that this method neither
        // closes nor returns.
        return pfd == null ? null : pfd.getFileDescriptor();
    }

    private static ParcelFileDescriptor openParcelFileDescriptor(Context context, String path) {
        ParcelFileDescriptor pfd = null;
        try {
            if (isContentOrFileUri(path)) {
                // Opens read-only; a string that is not a URI leaves pfd null, which callers treat
                // as "use the path".
                pfd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pfd;
    }

    private static void closeQuietly(ParcelFileDescriptor pfd) {
        if (pfd != null) {
            try {
                pfd.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static MediaMetadataRetriever createRetriever(Context context, String src) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        ParcelFileDescriptor pfd = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            pfd = openParcelFileDescriptor(context, src);
            if (pfd != null) {
                // The URI case reads through the descriptor; otherwise the string is passed on as
                // a file path.
                mediaMetadataRetriever.setDataSource(pfd.getFileDescriptor());
            } else {
                mediaMetadataRetriever.setDataSource(src);
            }
        } catch (RuntimeException ignore) {
        } finally {
            // Runs whether or not setDataSource succeeded, so this method never leaves the
            // descriptor it opened unclosed.
            closeQuietly(pfd);
        }
        return mediaMetadataRetriever;
    }

    public static Bitmap decodeBitmap(Context context, String src, BitmapFactory.Options options) {
        Bitmap b = null;
        ParcelFileDescriptor pfd = openParcelFileDescriptor(context, src);
        try {
            if (pfd != null) {
                // The null argument means no padding rect is requested; options may carry settings
                // such as inJustDecodeBounds, so a null bitmap is a possible result.
                b = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            } else {
                b = BitmapFactory.decodeFile(src, options);
            }
        } finally {
            // The descriptor is closed even if decoding throws, and the exception still reaches
            // the caller.
            closeQuietly(pfd);
        }
        return b;
    }

}
