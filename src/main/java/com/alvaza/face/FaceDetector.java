package com.alvaza.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.nio.ByteBuffer;

/**
 * Finds faces in a picture with the platform's face detector (android.media.FaceDetector): each
 * face as a box around its eyes' midpoint, sized from the distance between the eyes.
 */
public class FaceDetector {
    private boolean prepared;

    /**
     * @param fast whether the quicker detection is wanted (the platform detector has one mode)
     */
    public void prepare(Context context, boolean fast) {
        prepared = true;
    }

    /**
     * @param rgba      the picture, 4 bytes a pixel (R, G, B, A), rows of width pixels
     * @param maxFaces  how many faces at most
     * @return the face count, then left, top, right, bottom of each face (pixels); null when the
     * detector is not prepared or the picture is unusable
     */
    public int[] faceDetect(byte[] rgba, int width, int height, int maxFaces) {
        if (!prepared || rgba == null || width <= 0 || height <= 0 || rgba.length < width * height * 4 || maxFaces <= 0) {
            return null;
        }
        Bitmap argb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        argb.copyPixelsFromBuffer(ByteBuffer.wrap(rgba, 0, width * height * 4));
        // The platform detector takes RGB_565 pictures of even width.
        int evenWidth = width - (width % 2);
        Bitmap rgb565 = Bitmap.createBitmap(evenWidth, height, Bitmap.Config.RGB_565);
        new Canvas(rgb565).drawBitmap(argb, 0, 0, null);
        argb.recycle();

        android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[maxFaces];
        int count = new android.media.FaceDetector(evenWidth, height, maxFaces).findFaces(rgb565, faces);
        rgb565.recycle();

        int[] result = new int[1 + count * 4];
        result[0] = count;
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            faces[i].getMidPoint(mid);
            float half = faces[i].eyesDistance() * 1.5f;
            result[i * 4 + 1] = Math.max(0, (int) (mid.x - half));
            result[i * 4 + 2] = Math.max(0, (int) (mid.y - half * 0.8f));
            result[i * 4 + 3] = Math.min(width, (int) (mid.x + half));
            result[i * 4 + 4] = Math.min(height, (int) (mid.y + half * 1.4f));
        }
        return result;
    }
}
