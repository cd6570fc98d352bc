// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

/** One float per pixel, the chance that the pixel shows a person. */
public class SegmentationMask {
    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    SegmentationMask(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
