package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * A picture the engine's canvas draws or draws into. It holds an android bitmap.
 */
public class BitmapEx {

    public enum Config {
        ALPHA_8(Bitmap.Config.ALPHA_8),
        RGB_565(Bitmap.Config.RGB_565),
        ARGB_8888(Bitmap.Config.ARGB_8888);

        final Bitmap.Config config;

        Config(Bitmap.Config config) {
            this.config = config;
        }
    }

    private Bitmap bitmap;

    BitmapEx(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("bitmap is null");
        }
        this.bitmap = bitmap;
    }

    public static BitmapEx createBitmap(int width, int height, Config config) {
        return new BitmapEx(Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config.config));
    }

    /** @return a picture holding a copy of the bitmap (the caller keeps and may recycle its own) */
    public static BitmapEx createBitmap(Bitmap src) {
        Bitmap copy = src.copy(src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888, true);
        return new BitmapEx(copy);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    public void recycle() {
        bitmap.recycle();
    }

    /** @return the android bitmap holding the pixels */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
