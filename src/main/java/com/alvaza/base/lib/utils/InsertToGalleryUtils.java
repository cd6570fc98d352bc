package com.alvaza.base.lib.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.alvaza.base.lib.utils.internal.Inser2GalleryImp;

/**
 * Puts exported pictures and videos into the shared gallery.
 */
public class InsertToGalleryUtils {

    /** @return the content Uri of the new image row, or null */
    public static Uri insertImageToGallery(Context context, String path, String title, String subPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Inser2GalleryImp.insertMediaToGallery(context, Inser2GalleryImp.IMAGE, path, title, subPath,
                Math.max(0, options.outWidth), Math.max(0, options.outHeight), 0);
    }

    /** @return the new image's content Uri as a string, or the path when nothing was inserted */
    public static String insertImage2Gallery(Context context, String path, String title, String subPath) {
        Uri uri = insertImageToGallery(context, path, title, subPath);
        return uri != null ? uri.toString() : path;
    }

    /** Inserts a video, or an image when the file's name says it is one. */
    public static Uri insertToGallery(Context context, String path, String title, String subPath) {
        if (isImage(path)) {
            return insertImageToGallery(context, path, title, subPath);
        }
        int width = 0;
        int height = 0;
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            LogUtil.w("InsertToGalleryUtils", "insertToGallery: " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return Inser2GalleryImp.insertMediaToGallery(context, Inser2GalleryImp.VIDEO, path, title, subPath, width, height, duration);
    }

    /** @return the new row's content Uri as a string, or the path when nothing was inserted */
    public static String insert2Gallery(Context context, String path, String title, String subPath) {
        Uri uri = insertToGallery(context, path, title, subPath);
        return uri != null ? uri.toString() : path;
    }

    private static boolean isImage(String path) {
        if (path == null) {
            return false;
        }
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png") || p.endsWith(".webp") || p.endsWith(".bmp");
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
