/*
 * Runs ML Kit selfie segmentation on a Bitmap or an NV21 camera frame. init builds the client in
 * detector mode 1 with raw-size masks, and release closes it. Calls made before init or after
 * release fail at once with "no_init". Results arrive asynchronously through BitmapCallback: type
 * 1 passes the raw mask buffer with its width and height, and any other type passes a Bitmap built
 * by maskToBitmap. A failed task reports an empty reason string and drops the exception.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.pelvovik.listener.BitmapCallback;

import java.nio.ByteBuffer;

/**
 * 自拍分析
 */
public class SelfieSegmentor extends SegmentEngine {
    private Segmenter segmenter;


    /**
     * Type 1 hands the ML Kit buffer over unconverted. Any other type converts the mask into a
     * Bitmap.
     */
    private void notifyMaskSuccess(int type, BitmapCallback callback, SegmentationMask mask) {
        if (type == 1) {
            callback.onSuccess(mask.getBuffer(), mask.getWidth(), mask.getHeight());
        } else {
            callback.onSuccess(maskToBitmap(mask));
        }
    }

    /**
     * 掩码转视图
     */
    private Bitmap maskToBitmap(SegmentationMask mask) {
        // Reads one float per pixel in order, which moves the buffer's position forward. Each
        // confidence is scaled into the alpha of a white pixel. Example: 0.5 gives alpha 127, and
        // 1.0 gives 255.
        ByteBuffer buffer = mask.getBuffer();
        final int width = mask.getWidth();
        final int height = mask.getHeight();
        // Holds one entry per mask pixel, in width times height order, matching the float count
        // the loop reads.
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            float backgroundConfidence = buffer.getFloat();
            colors[i] = Color.argb((int) (backgroundConfidence * 255), 255, 255, 255);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private void notifyBitmapSuccess(int type, BitmapCallback callback, SegmentationMask mask) {
        if(type == 1) {
            callback.onSuccess(mask.getBuffer(), mask.getWidth(), mask.getHeight());
        } else {
            callback.onSuccess(maskToBitmap(mask));
        }

    }

    @Override
    public void init() {
        //Google 自拍分析
        SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder()
                .setDetectorMode(1)
                .enableRawSizeMask()
                .build();
        segmenter = Segmentation.getClient(options);
    }

    @Override
    public void release() {
        if(segmenter != null) {
            segmenter.close();
            segmenter = null;
        }
    }


    @Override
    public void segment(Bitmap bitmap, final BitmapCallback callback, final int type) {
        if (segmenter != null) {
            // A rotation of 0 means ML Kit uses the bitmap as it is, without rotating it.
            InputImage image = InputImage.fromBitmap(bitmap, 0);
            Task<SegmentationMask> task = segmenter.process(image);
            task.addOnSuccessListener(mask -> notifyBitmapSuccess(type, callback, mask))
                    .addOnFailureListener(e -> callback.onFail(""));
        } else {
            callback.onFail("no_init");
        }
    }

    /**
     * data must be an NV21 frame of the given width and height. orientation is passed to ML Kit as
     * the rotation in degrees.
     */
    public void segmentBytes(byte[] data, int width, int height, int orientation, final BitmapCallback callback, final int type) {
        if (segmenter != null) {
            InputImage image = InputImage.fromByteArray(
                    data,
                    width,
                    height,
                    orientation,
                    InputImage.IMAGE_FORMAT_NV21
            );
            Task<SegmentationMask> task = segmenter.process(image);
            task.addOnSuccessListener(mask -> notifyMaskSuccess(type, callback, mask))
                    .addOnFailureListener(e -> callback.onFail(""));
        } else {
            callback.onFail("no_init");
        }
    }

}
