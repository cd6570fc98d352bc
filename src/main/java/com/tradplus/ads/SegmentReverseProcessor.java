/*
 * Takes a frame and a mask, scales the mask to the frame's size if needed, and reduces it to one
 * byte per pixel. Both go to PEUtils.deLogoWithMask. The resulting pixels are written as a PNG
 * temp file, and its path is returned, or null if saving fails. srcBitmap and any scaled mask copy
 * are recycled, but not the mask passed in. It is marked WorkerThread, so it is meant to run off
 * the main thread.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.utils.PEUtils;

import java.nio.ByteBuffer;

public class SegmentReverseProcessor {
    @WorkerThread
    public String reverseSegment(@NonNull Bitmap srcBitmap, @NonNull Bitmap maskBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        byte[] srcBuffer = BitmapCodec.toBytes(srcBitmap);
        byte[] maskBitmapBuffer;

        Bitmap maskBitmapAfterScale = maskBitmap;
        // The mask is stretched to exactly width x height so its pixel indices line up with the
        // frame's.
        if (width != maskBitmap.getWidth() || height != maskBitmap.getHeight()) {
            maskBitmapAfterScale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(maskBitmapAfterScale);
            canvas.drawBitmap(maskBitmap, null, new Rect(0, 0, width, height), null);
        }
        maskBitmapBuffer = BitmapCodec.toBytes(maskBitmapAfterScale);

        ByteBuffer buf = ByteBuffer.allocate(width * height);
        byte[] maskByte = buf.array();
        int alphaIndex = 0;
        // Takes byte 3 of each 4-byte pixel as the mask value. Example: in an image 4 pixels wide,
        // pixel (row 1, column 2) has index 6, and its mask byte is read from offset 27.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int currentIndex = i * width + j;
                alphaIndex = currentIndex * 4 + 3;  //argb
                maskByte[currentIndex] = maskBitmapBuffer[alphaIndex];
            }
        }
        // The strides are width * 4 bytes for the frame buffer and width bytes for the one-channel
        // mask. The result is read back from srcBuffer.
        PEUtils.deLogoWithMask(width, height, width * 4, srcBuffer, width, height, width, maskByte);

        String newPath;
        try {
            Bitmap newBitmap = BitmapCodec.toBitmap(srcBuffer, width, height);
            newPath = StoragePaths.getTempFilePath("Segment_reverse", "png");
            BitmapUtils.saveBitmapToFile(newBitmap, true, 100, newPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs on success and failure alike.
            srcBitmap.recycle();
            if (maskBitmapAfterScale != maskBitmap) {
                maskBitmapAfterScale.recycle();
            }
        }
        return newPath;
    }
}
