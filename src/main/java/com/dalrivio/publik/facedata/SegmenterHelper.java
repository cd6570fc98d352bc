/*
 * Holds one shared ML Kit selfie segmenter in stream mode and runs it on bitmaps or InputImages.
 * It returns null instead of a Task while no client exists.
 */
package com.dalrivio.publik.facedata;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

/**
 * 外部工具-分割
 */
public class SegmenterHelper {
    private Segmenter segmenter;

    /**
     * Volatile for the double-checked lock in getInstance.
     */
    private static volatile SegmenterHelper instance;

    public static SegmenterHelper getInstance() {
        if (instance == null) {
            synchronized (SegmenterHelper.class) {
                if (instance == null) {
                    instance = new SegmenterHelper();
                }
            }
        }
        return instance;
    }

    public void releaseSegmenter() {
        if (segmenter != null) {
            segmenter.close();
            segmenter = null;
        }
    }

    /**
     * Stream mode is ML Kit's setting for consecutive video frames, which is how
     * FrameEffectManager feeds it.
     */
    public SegmenterHelper initSegmenter() {
        SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder()
                .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
                .build();
        segmenter = Segmentation.getClient(options);
        return this;
    }


    public Task<SegmentationMask> segment(Bitmap bitmap) {
        // Rotation 0 is passed, so the bitmap is segmented as stored.
        return segment(InputImage.fromBitmap(bitmap, 0));
    }

    public Task<SegmentationMask> segment(InputImage image) {
        if (segmenter != null) {
            return segmenter.process(image);
        }
        // Callers treat null as no client and skip segmentation.
        return null;
    }

}
