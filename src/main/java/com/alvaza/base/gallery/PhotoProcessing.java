package com.alvaza.base.gallery;

import android.graphics.Bitmap;

/**
 * Colour filters on pictures done in Java.
 */
public class PhotoProcessing {

    /**
     * Maps each pixel through a 512x512 colour lookup table (64 blue tiles of 64x64, 8 a row, red
     * along x and green along y of a tile), mixed with the original by intensity.
     *
     * @param intensity 0 keeps the picture, 1 applies the table fully
     * @return a new bitmap, or null when the source or the table is missing or the table is no 512x512 table
     */
    public static Bitmap filterPhotoLookup(Bitmap src, Bitmap lookup, float intensity) {
        if (src == null || lookup == null || src.isRecycled() || lookup.isRecycled()) {
            return null;
        }
        if (lookup.getWidth() != 512 || lookup.getHeight() != 512) {
            return null;
        }
        float mix = Math.max(0f, Math.min(1f, intensity));
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] table = new int[512 * 512];
        lookup.getPixels(table, 0, 512, 0, 0, 512, 512);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int a = c >>> 24;
            int r = (c >> 16) & 0xFF;
            int g = (c >> 8) & 0xFF;
            int b = c & 0xFF;
            int blue = b >> 2;
            int tileX = (blue % 8) * 64;
            int tileY = (blue / 8) * 64;
            int t = table[(tileY + (g >> 2)) * 512 + tileX + (r >> 2)];
            int nr = (t >> 16) & 0xFF;
            int ng = (t >> 8) & 0xFF;
            int nb = t & 0xFF;
            nr = Math.round(r + (nr - r) * mix);
            ng = Math.round(g + (ng - g) * mix);
            nb = Math.round(b + (nb - b) * mix);
            pixels[i] = (a << 24) | (nr << 16) | (ng << 8) | nb;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
