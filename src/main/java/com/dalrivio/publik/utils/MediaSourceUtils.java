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

public class MediaSourceUtils {
    public static boolean isContentOrFileUri(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("content") || path.startsWith("file"));
    }

    /**
     * Only "content" or "file" strings are opened through the resolver; for anything else, or on
     * failure, null is returned so callers fall back to a plain path.
     */
    public static FileDescriptor openFileDescriptor3(Context context, String path) {
        FileDescriptor fd = null;
        try {
            if (isContentOrFileUri(path)) {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
                fd = pfd.getFileDescriptor();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fd;
    }

    /**
     * May return a retriever with no data source set, since setting errors are swallowed; callers
     * must handle a failed later query.
     */
    public static MediaMetadataRetriever createRetriever(Context context, String src) {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            FileDescriptor fd = openFileDescriptor3(context, src);
            if (fd != null) {
                mediaMetadataRetriever.setDataSource(fd);
            } else {
                mediaMetadataRetriever.setDataSource(src);
            }
        } catch (RuntimeException ignore) {
        }
        return mediaMetadataRetriever;
    }

    public static Bitmap decodeBitmap(Context context, String src, BitmapFactory.Options options) {
        Bitmap b = null;
        FileDescriptor fd = openFileDescriptor3(context, src);
        if (fd != null) {
            b = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } else {
            b = BitmapFactory.decodeFile(src, options);
        }
        return b;
    }

}
