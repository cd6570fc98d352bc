/*
 * Registers an image or video file with the device's MediaStore so that it appears in the gallery.
 * insertMediaToGallery builds the row's columns through buildValues and picks the external Images
 * or Video collection from the mime flag. It then takes one of two paths. On Android Q and later,
 * a file under the app-specific external directory goes through copyToPending, which inserts a
 * pending row, streams the bytes into it, publishes it and deletes the source. Otherwise the row
 * points at the file's absolute path and a media-scanner broadcast follows.
 */
package com.alvaza.base.lib.utils.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Inser2GalleryImp {
    /**
     * Accepted values of the mime argument; insertMediaToGallery returns null for any other value
     * because no collection Uri is chosen.
     */
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;

    /**
     * Width and height go in for both kinds, duration only for VIDEO; an unknown mime leaves out
     * MIME_TYPE and the size columns. The title also fills the artist and description columns, and
     * the display name is the source file's name.
     */
    private static ContentValues buildValues(int mime, File src, int width, int height, int duration, String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        if (mime == VIDEO) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
            values.put(MediaStore.MediaColumns.DURATION, duration);
        } else if (mime == IMAGE) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.WIDTH, width);
            values.put(MediaStore.MediaColumns.HEIGHT, height);
        }

        values.put(MediaStore.MediaColumns.ARTIST, title);
        // Stored as the current epoch milliseconds turned into a decimal string.
        values.put(MediaStore.MediaColumns.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
        values.put("description", title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, src.getName());
        return values;
    }

    public static Uri insertMediaToGallery(Context context, int mime, String path, String title, String subPath, int width, int height, int duration) {
        LogUtil.d("Inser2GalleryImp", "insertMediaToGallery: " + path);
        if (TextUtils.isEmpty(path))
            return null;
        File file = new File(path);
        final ContentValues values;

        values = buildValues(mime, file, width, height, duration, title);

        Uri collectionUri = null;
        if (mime == VIDEO) {
            collectionUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (mime == IMAGE) {
            collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        if (collectionUri == null)
            return null;

        Uri item = null;
        // The parent of getExternalFilesDir(null) is the app-specific external directory; files
        // inside it are copied into MediaStore instead of being referenced by path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && file.getAbsolutePath().startsWith(context.getExternalFilesDir(null).getParent())) {
            item = copyToPending(context, collectionUri, file, values, subPath);
        } else {
            // Pre-Q path: the row refers to the file where it lies through the DATA column, and
            // the broadcast asks the media scanner to process the new item.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            item = context.getContentResolver().insert(collectionUri, values);
            if (item != null) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, item));
            }
        }

        return item;
    }

    private static Uri copyToPending(Context context, Uri uri, File file, ContentValues values, String subPath) {
        if (uri == null) return null;
        // An empty subPath defaults to DCIM/ve, relative to the shared storage root.
        subPath = TextUtils.isEmpty(subPath) ? Environment.DIRECTORY_DCIM + "/ve" : subPath;
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, subPath);
        // IS_PENDING set to 1 keeps the new item hidden from other apps until it is cleared after
        // the copy.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        final ContentResolver contentResolver = context.getContentResolver();
        final Uri item = contentResolver.insert(uri, values);
        if (item != null) {
            BufferedInputStream srcStream = null;
            OutputStream outputStream = null;
            try {
                srcStream = new BufferedInputStream(new FileInputStream(file));
                outputStream = contentResolver.openOutputStream(item);

                // When the resolver returns no stream, the copy, publish and delete steps are
                // skipped and the inserted item is still returned.
                if (outputStream != null) {
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = srcStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();

                    // Clearing IS_PENDING only after the flush publishes the item once its bytes
                    // are complete. If the copy throws, the pending row is removed and the source
                    // file is kept.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    contentResolver.update(item, values, null, null);

                    // The source is removed only after the published row has been updated, so a
                    // failed copy never loses the original.
                    FileUtils.deleteAll(file);
                }
            } catch (IOException e) {
                e.printStackTrace();
                contentResolver.delete(item, null, null);
                return null;
            } finally {
                // Both streams are closed here on every path, including the early null return
                // after a failed copy.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (srcStream != null) {
                    try {
                        srcStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return item;
    }
}
