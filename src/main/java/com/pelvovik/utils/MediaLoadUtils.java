/*
 * Loads bitmaps and media metadata from either a URI-style string or a plain file path. Strings
 * that look like content or file URIs are opened read-only through the ContentResolver. When no
 * descriptor can be obtained, decodeBitmap and createRetriever fall back to the path-based
 * platform APIs. These two close the descriptor they opened before returning. openFileDescriptor2
 * instead returns the raw descriptor.
 */
package com.pelvovik.utils;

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

public class MediaLoadUtils {

    public static Bitmap decodeBitmap(Context context, String source, BitmapFactory.Options options) {
        ParcelFileDescriptor parcelFileDescriptor = openParcelFileDescriptor(context, source);
        try {
            // A null descriptor means the source was not a URI or could not be opened, so the
            // string is decoded as a file path. Either way, the options are passed through to the
            // decoder.
            return parcelFileDescriptor != null ? BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options) : BitmapFactory.decodeFile(source, options);
        } finally {
            closeQuietly(parcelFileDescriptor);
        }
    }

    public static MediaMetadataRetriever createRetriever(Context context, String source) {
        MediaMetadataRetriever result = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        // A RuntimeException from setDataSource is swallowed. The caller can then receive a
        // retriever with no data source; null comes back only if the constructor itself threw.
        try {
            result = new MediaMetadataRetriever();
            parcelFileDescriptor = openParcelFileDescriptor(context, source);
            if (parcelFileDescriptor != null) {
                result.setDataSource(parcelFileDescriptor.getFileDescriptor());
            } else {
                result.setDataSource(source);
            }
        } catch (RuntimeException ignored) {

        } finally {
            // The descriptor is closed as soon as setDataSource has returned, whether or not the
            // call succeeded.
            closeQuietly(parcelFileDescriptor);
        }
        return result;
    }

    /**
     * Returns null for plain paths and for any failure, such as a missing file or denied access.
     * Callers read that null as "use the path instead".
     */
    private static ParcelFileDescriptor openParcelFileDescriptor(Context context, String pickPath) {
        try {
            if (isUriString(pickPath)) {
                return context.getContentResolver().openFileDescriptor(Uri.parse(pickPath), "r");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void closeQuietly(ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only the inner FileDescriptor is returned, and the ParcelFileDescriptor wrapping it is not
     * closed here. A null from openFileDescriptor also ends up as a null result, because the
     * Exception catch handles it.
     */
    public static FileDescriptor openFileDescriptor2(Context context, String pickPath) {
        try {
            if (isUriString(pickPath)) {
                return context.getContentResolver().openFileDescriptor(Uri.parse(pickPath), "r").getFileDescriptor();
            }
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isUriString(String pickPath) {
        return !TextUtils.isEmpty(pickPath) && (pickPath.startsWith("content") || pickPath.startsWith("file"));
    }
}
