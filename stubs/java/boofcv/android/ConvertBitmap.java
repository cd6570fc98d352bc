/*
 * Stand-in for boofcv-android's boofcv.android.ConvertBitmap (not served): only the conversion of
 * an Android Bitmap to BoofCV's 8-bit gray image that grab-bag's ObjectTracker calls.
 */
package boofcv.android;

import android.graphics.Bitmap;

import boofcv.struct.image.GrayU8;

import org.ddogleg.struct.DogArray_I8;

public class ConvertBitmap {

    /**
     * Each pixel's gray is the mean of its red, green and blue; the output takes the bitmap's
     * size. The storage array is not needed here.
     */
    public static void bitmapToGray(Bitmap input, GrayU8 output, DogArray_I8 storage) {
        int width = input.getWidth();
        int height = input.getHeight();
        output.reshape(width, height);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            input.getPixels(row, 0, width, 0, y, width, 1);
            int index = output.startIndex + y * output.stride;
            for (int x = 0; x < width; x++) {
                int c = row[x];
                output.data[index + x] = (byte) ((((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff)) / 3);
            }
        }
    }
}
