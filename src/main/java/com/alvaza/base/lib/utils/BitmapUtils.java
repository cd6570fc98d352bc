package com.alvaza.base.lib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving, scaling and encoding of bitmaps.
 */
public class BitmapUtils {

    /** Saves as JPEG with the given quality. */
    public static void saveBitmapToFile(Bitmap bitmap, int quality, String path) throws IOException {
        saveBitmapToFile(bitmap, false, quality, path);
    }

    /**
     * Saves the bitmap (the folders are made).
     *
     * @param png true: PNG (keeps transparency), false: JPEG
     */
    public static void saveBitmapToFile(Bitmap bitmap, boolean png, int quality, String path) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IOException("invalid bitmap");
        }
        if (path == null) {
            throw new IOException("null path");
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("compress failed: " + path);
            }
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * @return the bitmap scaled down so that its longer side is at most maxWH, or the same bitmap
     * when it is small enough
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWH) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int max = Math.max(w, h);
        if (maxWH <= 0 || max <= maxWH) {
            return bitmap;
        }
        float scale = maxWH / (float) max;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /** @return the bitmap scaled to width x height, or the same bitmap when it has that size */
    public static Bitmap getScaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** @return the bitmap encoded as PNG */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /** @return the bitmap decoded from encoded bytes, or null */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
