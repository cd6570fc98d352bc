/*
 * Runs the ML Kit selfie segmenter on a bitmap and hands the result to a callback. The result
 * comes either as the raw mask buffer with its size, or as a white bitmap whose alpha follows each
 * pixel's mask value. initSegmenter must run first; until then segmentAsync reports "no_init". The
 * result arrives later through Task listeners, and a failure reports an empty message.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;

public class SelfieMaskSegmenter extends MaskProcessor {
    /**
     * Stays null until initSegmenter runs.
     */
    private Segmenter segmenter;


    @Override
    public void segmentAsync(Bitmap bitmap, final ImageResultCallback callback, final int buffer) {
        if (segmenter != null) {
            InputImage image = InputImage.fromBitmap(bitmap, 0);
            Task<SegmentationMask> result =
                    segmenter.process(image);
            result.addOnSuccessListener(new OnSuccessListener<SegmentationMask>() {
                        @Override
                        public void onSuccess(SegmentationMask mask) {
                            deliverMask(buffer, callback, mask);
                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    callback.onFail("");
                                }
                            });
        } else {
            callback.onFail("no_init");
        }
    }

    // mode 1 hands over the raw mask buffer, any other mode a bitmap
    private void deliverMask(int buffer, ImageResultCallback callback, SegmentationMask mask) {
        if (buffer == 1) {
            callback.onSuccess(mask.getBuffer(), mask.getWidth(), mask.getHeight());
        } else {
            callback.onSuccess(toBitmap(mask));
        }
    }

    private Bitmap toBitmap(SegmentationMask mask) {
        ByteBuffer maskBuffer = mask.getBuffer();
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int maskSize = maskWidth * maskHeight;
        int[] maskPixelColors = new int[maskSize];
        for (int i = 0; i < maskSize; i++) {
            // getFloat reads one value per pixel in order, and the cast truncates: 0.5 becomes
            // alpha 127, and 1.0 becomes 255.
            int opacity = (int) (maskBuffer.getFloat() * 255);
            maskPixelColors[i] = Color.argb(opacity, 255, 255, 255);
        }

        return Bitmap.createBitmap(maskPixelColors, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void initSegmenter() {
        // Stream mode suits consecutive frames. With the raw-size option the mask can be smaller
        // than the input, so its width and height are read from the mask, not from the bitmap.
        SelfieSegmenterOptions options =
                new SelfieSegmenterOptions.Builder()
                        .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
                        .enableRawSizeMask()
                        .build();

        segmenter = Segmentation.getClient(options);
    }


}
