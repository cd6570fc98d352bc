// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/** An image to search: its size as seen after rotation. */
public class InputImage {
    public static final int IMAGE_FORMAT_NV21 = 17;

    private final int width;
    private final int height;
    private final int rotationDegrees;

    /**
     * Any rotation is accepted here, while ML Kit rejects values other than 0, 90, 180 and 270
     * degrees.
     */
    private InputImage(int width, int height, int rotationDegrees) {
        boolean turned = rotationDegrees == 90 || rotationDegrees == 270;
        this.width = turned ? height : width;
        this.height = turned ? width : height;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap.getWidth(), bitmap.getHeight(), rotationDegrees);
    }

    public static InputImage fromByteArray(byte[] data, int width, int height, int rotationDegrees, int format) {
        if (format != IMAGE_FORMAT_NV21 || data.length < width * height * 3 / 2) {
            throw new IllegalArgumentException("Only NV21 frames of the given size are supported");
        }
        return new InputImage(width, height, rotationDegrees);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
