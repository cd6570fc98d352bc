package com.dalrivio.publik.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Resolves a URI to a file path.
 *
 * <p>Supports plain file paths, file:// URIs and content:// URIs.
 */
public class UriPathResolver {

    /**
     * Resolves a URI string to a file path.
     *
     * @param context Application context
     * @param uriOrPath URI or file path string
     * @return Resolved path, or the original string if it is not a content/file URI
     */
    public static String resolvePath(Context context, String uriOrPath) {
        // Only strings starting with the content or file scheme are parsed; plain paths and empty
        // input are returned unchanged.
        if (TextUtils.isEmpty(uriOrPath)
                || !(uriOrPath.startsWith(ContentResolver.SCHEME_CONTENT)
                || uriOrPath.startsWith(ContentResolver.SCHEME_FILE))) {
            return uriOrPath;
        }
        return getPathFromUri(context, Uri.parse(uriOrPath));
    }

    /**
     * Resolves a Uri to a file path.
     *
     * <p>Handles:
     * <ul>
     *   <li>file:// URIs (via {@link Uri#getPath()})</li>
     *   <li>content:// URIs (_data column, else _display_name, else the URI string)</li>
     *   <li>SAF document URIs (primary storage, downloads, media)</li>
     *   <li>Google Photos URIs (returns last path segment)</li>
     * </ul>
     *
     * @param context Application context
     * @param fileUri The Uri to resolve
     * @return Resolved path, or empty string if the Uri is null or not handled
     */
    public static String getPathFromUri(Context context, Uri fileUri) {
        // Null maps to an empty string, as do document URIs from providers not handled below.
        if (fileUri == null) {
            return "";
        }

        // DocumentProvider (SAF)
        if (DocumentsContract.isDocumentUri(context, fileUri)) {
            if (isExternalStorageDocument(fileUri)) {
                String docId = DocumentsContract.getDocumentId(fileUri);
                // External storage ids look like "primary:DCIM/x.mp4"; only the primary volume is
                // resolved, giving external storage root + "/DCIM/x.mp4".
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(fileUri)) {
                String id = DocumentsContract.getDocumentId(fileUri);
                // Only a numeric downloads document id is resolved; any other id falls through
                // and gives an empty string.
                try {
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(id));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException ignored) {
                }
            } else if (isMediaDocument(fileUri)) {
                String docId = DocumentsContract.getDocumentId(fileUri);
                // Media ids look like "image:42"; the part after the colon is the row id queried
                // against the matching MediaStore table.
                String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return "";
                }
                return queryDataColumn(context, contentUri, "_id=?",
                        new String[]{split[1]});
            }
        } else {
            String scheme = fileUri.getScheme();

            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                if (isGooglePhotosUri(fileUri)) {
                    return fileUri.getLastPathSegment();
                }

                String path = queryDataColumn(context, fileUri, null, null);
                // When no column value comes back, the URI string itself is returned so callers
                // still get a non-empty value.
                return TextUtils.isEmpty(path) ? fileUri.toString() : path;

            } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                return fileUri.getPath();
            }
        }
        return "";
    }

    /**
     * Queries the _data and _display_name column from MediaStore.
     *
     * @param context Application context
     * @param uri MediaStore content URI
     * @param selection SQL where clause
     * @param selectionArgs Where clause arguments
     * @return _data value, else _display_name value, or null on failure
     */
    private static String queryDataColumn(Context context, Uri uri,
                                          String selection, String[] selectionArgs) {
        // Requests both columns so providers without a file path can still supply a display name.
        Cursor cursor = null;
        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME
        };

        try {
            cursor = context.getContentResolver().query(
                    uri, projection, selection, selectionArgs, null);

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (dataIndex >= 0 && !cursor.isNull(dataIndex)) {
                return cursor.getString(dataIndex);
            }

            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            if (nameIndex >= 0) {
                return cursor.getString(nameIndex);
            }

            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
}
