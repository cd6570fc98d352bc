/*
 * Static helpers shared by the editor: SDK version checks, bitmap sample-size math, speed-curve
 * timing, turning content and file URIs into paths or file names, MIME type lookup, and an option
 * table rendered as native config text. init fills the two shared statics; until it runs,
 * debugEnabled is false and infoProvider is null, so EditorLog's debug output and getProviderInfo
 * fall back to their defaults. appendFileName and parseUri work as a pair: one adds a "|name"
 * suffix to a URI string and the other strips it off. The URI helpers fall back to
 * EnhanceVideoEditor.getContext() when no context is given.
 */
package com.alvaza.internal.editor.utils;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.effect.filter.SpeedCurve;
import com.alvaza.models.SpeedCurvePoint;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class EditorUtils {
 
    /**
     * Source of getProviderInfo's text; stays null until init supplies one.
     */
    private static InfoProvider infoProvider;
    /**
     * Gates EditorLog's debug and info output; only init sets it.
     */
    private static boolean debugEnabled;
    /**
     * Option names and values as strings, read by getNativeConfig and isEnabled.
     */
    private static final Properties options = new Properties();

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios. It then raises that value
     * until the subsampled pixel count is at most twice the requested area. Example: a 3000x4000
     * image into 1000x1000 gives ratios 4 and 3, so 3 is chosen; 12,000,000/9 ≈ 1,333,333 ≤
     * 2,000,000, so 3 is returned. An image no larger than the request on both sides gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round(((float) height) / ((float) reqHeight));
            int round = Math.round(((float) width) / ((float) reqWidth));
            if (inSampleSize >= round) {
                inSampleSize = round;
            }
            float totalPixels = (float) (width * height);
            float totalReqPixelsCap = (float) ((reqWidth * reqHeight) * 2);
            // If one side is below its request, its ratio can round to 0. The first pass then
            // divides by zero, which gives an infinite float ratio, and the size steps up to 1.
            while (true) {
                float ratio = totalPixels / ((float) (inSampleSize * inSampleSize));
                if (ratio <= totalReqPixelsCap) {
                    break;
                }
                inSampleSize++;
            }
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * Returns what SpeedCurve.build stores in the one-element array; the array starts at 0, which
     * is returned if nothing is stored.
     */
    public static long speedCurveTime(List<SpeedCurvePoint> speedCurvePoints, long duration) {
        long[] result = new long[]{0L};
        SpeedCurve.build(speedCurvePoints, duration, result, true);
        return result[0];
    }

    /**
     * Byte length of the installed package file as a decimal string. Any exception gives "0", and
     * File.length itself reports 0 for a file it cannot find.
     */
    public static String getApkSize(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return String.valueOf(new File(info.publicSourceDir).length());
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Returns "" for a null URI or an unrecognised one. The downloads and media branches return
     * queryDataColumn's result, which may be null.
     */
    private static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        // A null context falls back to EnhanceVideoEditor.getContext().
        if (context == null) {
            context = EnhanceVideoEditor.getContext();
        }
        int sdk = Build.VERSION.SDK_INT;
        // Document URIs (API 19+) are decoded by provider authority; other content URIs go
        // straight to the resolver.
        if (sdk >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // External-storage ids have the form volume:relative/path, so primary:DCIM/a.mp4
                // becomes <external storage>/DCIM/a.mp4. Ids on other volumes fall through to the
                // final "".
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // Only a numeric document id is resolved here; any other id falls through and
                // returns "".
                try {
                    return queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(DocumentsContract.getDocumentId(uri))), null, null);
                } catch (NumberFormatException e) {
                    // Non-numeric id: no path is resolved.
                }
            } else if (isMediaDocument(uri)) {
                // Media ids have the form type:rowId. The type picks the MediaStore table, and the
                // row id becomes the _id selection argument.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // For this provider, the last path segment is returned directly, with no query.
            if (isGooglePhotosUri(uri)) {
                return uri.getLastPathSegment();
            }
            String query = queryDataColumn(context, uri, null, null);
            // If the resolver yields neither _data nor a display name, the URI string itself is
            // returned.
            return TextUtils.isEmpty(query) ? uri.toString() : query;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return "";
    }

    /**
     * Reads the first row's _data column, falling back to _display_name when _data is absent from
     * the cursor. Returns null when there is no cursor, no row, or neither column. The finally
     * block closes the cursor on every return path.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = new String[]{"_data", "_display_name"};
        Cursor cursor = null;
        try {
            boolean moveToFirst;
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

            moveToFirst = cursor != null && cursor.moveToFirst();
            if (moveToFirst) {
                int columnIndex = cursor.getColumnIndex("_data");
                if (columnIndex >= 0) {
                    return cursor.getString(columnIndex);
                }
                int columnIndex2 = cursor.getColumnIndex("_display_name");
                if (columnIndex2 >= 0) {
                    return cursor.getString(columnIndex2);
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Appends the resolved file name to a URI string, separated by '|'.
     * Absolute paths and strings that already contain '|' are returned unchanged.
     */
    public static String appendFileName(Context context, String path) {
        if (TextUtils.isEmpty(path))
            return path;
        if (path.startsWith(File.separator) || path.contains("|")) {
            return path;
        }
        String host = getPath(context, Uri.parse(path));
        if (!TextUtils.isEmpty(host)) {
            return path + "|" + new File(host).getName();
        }
        return path;
    }

    /**
     * Returns the lower-cased text after the last dot for an existing non-directory file, so
     * Clip.MP4 gives mp4. Returns null when the file is missing, is a directory, has no dot, or
     * ends in a dot.
     */
    private static String getFileExtension(File file) {
        String ext = null;
        if (file != null && file.exists() && !file.isDirectory()) {
            String filename = file.getName();
            if (!filename.equals("") && !filename.endsWith(".")) {
                int index = filename.lastIndexOf(".");
                if (index != -1) {
                    ext = filename.substring(index + 1).toLowerCase(Locale.US);
                }
                return ext;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getMimeType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(ext)) {
            if (!url.startsWith("asset://") && !url.startsWith("content://") && url.startsWith(File.separator)) {
                ext = getFileExtension(new File(url));
            } else {
                ext = getExtensionFromPath(url);
            }
            if (ext == null) return "file/*";
        }

        ext = ext.toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (!TextUtils.isEmpty(mime)) {
            return mime;
        }

        mime = MimeTypeTable.getMimeType(ext);
        if (!TextUtils.isEmpty(mime)) {
            return mime;
        }

        return "file/*";
    }

    /**
     * The context argument is not used. A later call replaces both stored values.
     */
    public static void init(Context context, boolean debug, InfoProvider provider) {
        infoProvider = provider;
        debugEnabled = debug;
    }

    /**
     * The folder the native side keeps its data in.
     */
    public static String getDataPath(Context context) {
        // Only builds the path; nothing here creates the folder.
        return new File(context.getFilesDir(), "AlvaZa").getAbsolutePath();
    }

    /**
     * Options for the native side, as name=value lines.
     */
    public static String getNativeConfig() {
        // Line order follows stringPropertyNames, so it is unspecified; an empty table gives "".
        StringBuilder config = new StringBuilder();
        for (String name : options.stringPropertyNames()) {
            config.append(name).append('=').append(options.getProperty(name)).append('\n');
        }
        return config.toString();
    }

    /**
     * Whether an editor option is on (value 1 or true in the native config).
     */
    public static boolean isEnabled(String option) {
        // Any other value, including a missing option, counts as off, so "TRUE" is on and "yes" is
        // off.
        String value = options.getProperty(option);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * Uses EnhanceVideoEditor's context rather than a caller's. Returns false when that context or
     * the ActivityManager service is missing.
     */
    public static boolean isLowEnd() {
        Context context = EnhanceVideoEditor.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    /**
     * Reads the same flag that isDebugEnabled exposes inside the package.
     */
    public static boolean isDebug() {
        return debugEnabled;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static String getExtensionFromPath(String path) {
        String extension = null;
        int i = path.lastIndexOf(".");
        if (i != -1) {
            extension = path.substring(i + 1).toLowerCase(Locale.US);
        }
        return extension;
    }

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static Uri parseUri(String uri) {
        if (uri == null) {
            return null;
        } else if (uri.startsWith(File.separator) || uri.startsWith("asset://")) {
            return null;
        } else {
            int index = uri.lastIndexOf("|");
            if (index > 0) {
                return Uri.parse(uri.substring(0, index));
            } else {
                return Uri.parse(uri);
            }
        }

    }

    /**
     * Null until init supplies a provider.
     */
    public static String getProviderInfo() {
        if (infoProvider != null) {
            return infoProvider.getInfo();
        }
        return null;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    static boolean isDebugEnabled() {
        return debugEnabled;
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    // Whether any frame on the current thread's stack has a method name containing the given text.
    public static boolean isCalledFrom(final String method) {
        // Matching is by substring and is case-sensitive: "Frame" matches onDrawFrame, but "frame"
        // does not. Class names are not checked.
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();

        for (final StackTraceElement el : stack) {
            if (el.getMethodName().contains(method))
                return true;
        }
        return false;
    }

    /**
     * Supplied by the host through init; its getInfo result is what getProviderInfo returns.
     */
    public interface InfoProvider {
        public String getInfo();
    }
}
