/*
 * Registers a finished file with the media store on devices older than Android Q and asks the
 * media scanner to pick it up; on Q and later insertMediaAndScan does nothing. createMediaValues
 * builds the column values that the insert uses.
 */
package com.sr.uisdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

class MediaStoreHelper {

    public static ContentValues createMediaValues(int width, int height, int format, String Media_display, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, Media_display);
        // Only the format code picks the MIME type: 0 gives video/mp4, 2 gives image/gif, and any
        // other value gives image/jpeg.
        if (format == 0) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        } else if (format == 2) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
        }else{
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        }
        values.put(MediaStore.MediaColumns.ARTIST, Media_display);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis() + "");
        values.put(MediaStore.Video.VideoColumns.DESCRIPTION, Media_display);
        values.put(MediaStore.MediaColumns.WIDTH, width);
        values.put(MediaStore.MediaColumns.HEIGHT, height);
        // DISPLAY_NAME takes the path argument, which insertMediaAndScan fills with the bare file
        // name, while the title text also fills the artist and description columns.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, path);
        return values;
    }

    public static void insertMediaAndScan(Context context, String outfile, int width, int height, int format, String title) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String display = new File(outfile).getName();
            ContentValues videoContentValues =
                    MediaStoreHelper.createMediaValues(
                            width,
                            height,
                            format,
                            title,
                            display);

            videoContentValues.put(MediaStore.MediaColumns.DATA, outfile);
            // The row goes into the video collection whatever the format, with DATA holding the
            // full path; a null Uri means the insert failed, and then no scan broadcast is sent.
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);
            if (uri != null) {
                Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(localIntent);
            }
        }
    }

}
