package com.alvaza.models;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Where a frame shows (a segmentation mask): for each pixel, rows from the top, how much of it is
 * kept, given as one byte (0..255) or one float confidence (0..1) a pixel.
 */
public class ExtraDrawMaskFrame {
    final int width;
    final int height;
    final byte[] alpha;

    public ExtraDrawMaskFrame(ByteBuffer mask, int width, int height) {
        this.width = width;
        this.height = height;
        int count = width * height;
        alpha = new byte[count];
        ByteBuffer buffer = mask.duplicate();
        buffer.rewind();
        if (buffer.remaining() >= count * 4) {
            buffer.order(ByteOrder.nativeOrder());
            for (int i = 0; i < count; i++) {
                float confidence = buffer.getFloat();
                alpha[i] = (byte) Math.round(Math.max(0, Math.min(1, confidence)) * 255);
            }
        } else {
            buffer.get(alpha, 0, Math.min(count, buffer.remaining()));
        }
    }
}
