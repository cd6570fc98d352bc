package com.tradplus.ads;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * A picture's pixels as RGBA bytes (four a pixel, row after row, the order an ARGB_8888 bitmap
 * keeps them in memory) and back.
 */
public class BitmapCodec {

    public static byte[] toBytes(Bitmap bitmap) {
        Bitmap src = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(src.getWidth() * src.getHeight() * 4);
        src.copyPixelsToBuffer(buffer);
        if (src != bitmap) {
            src.recycle();
        }
        return buffer.array();
    }

    public static Bitmap toBitmap(byte[] rgba, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba, 0, width * height * 4));
        return bitmap;
    }
}
