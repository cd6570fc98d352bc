// Stand-in for Google ML Kit vision (not served): runs without a model and finds nothing.
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segmenter {
    private boolean closed;

    Segmenter() {
    }

    /** No segmentation model is here: every pixel of the mask is background (0). */
    public Task<SegmentationMask> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("This segmenter is already closed"));
        }
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        return Tasks.forResult(new SegmentationMask(buffer, width, height));
    }

    public void close() {
        closed = true;
    }
}
