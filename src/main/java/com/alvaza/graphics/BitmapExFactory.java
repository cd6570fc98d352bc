package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes picture files into {@link BitmapEx}.
 */
public class BitmapExFactory {

    /**
     * Decoding options: {@link #inJustDecodeBounds} fills only the out sizes.
     */
    public static class Options {
        public boolean inJustDecodeBounds;
        public int inSampleSize = 1;
        public int outWidth;
        public int outHeight;
        public String outMimeType;
    }

    public static BitmapEx decodeFile(String path) {
        return decodeFile(path, null);
    }

    /** @return the picture, or null when the file can't be decoded (or only the bounds were asked) */
    public static BitmapEx decodeFile(String path, Options options) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        if (options != null) {
            o.inJustDecodeBounds = options.inJustDecodeBounds;
            o.inSampleSize = Math.max(1, options.inSampleSize);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);
        if (options != null) {
            options.outWidth = o.outWidth;
            options.outHeight = o.outHeight;
            options.outMimeType = o.outMimeType;
        }
        return bitmap == null ? null : new BitmapEx(bitmap);
    }
}
