package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Pictures to and from files: saving (PNG or JPEG) and loading scaled down to a size.
 */
public class BitmapUtils2 {

    private BitmapUtils2() {
    }

    /**
     * Saves as PNG when the path ends in .png, else as JPEG.
     *
     * @return whether the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, path != null && path.toLowerCase().endsWith(".png"));
    }

    /**
     * @param png PNG (keeps transparency) or JPEG at quality 90
     * @return whether the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean png) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads a picture file, sampled down by powers of two until it fits the size given.
     */
    public static Bitmap loadBitmap(Context context, String path, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("content:") || path.startsWith("file:")) {
            return decodeBitmapFromUri(context, Uri.parse(path), maxWidth, maxHeight);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Loads a picture file at about the size given (a thumbnail).
     */
    public static Bitmap decodeBitmap(Context context, String path, int width, int height) {
        return loadBitmap(context, path, width, height);
    }

    /**
     * Loads a picture by its address (content, file) at its full size.
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri) {
        return decodeBitmapFromUri(context, uri, 0, 0);
    }

    private static Bitmap decodeBitmapFromUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            String path = uri.getPath();
            if (maxWidth <= 0 || maxHeight <= 0) {
                return BitmapFactory.decodeFile(path);
            }
            return loadBitmap(context, path, maxWidth, maxHeight);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
