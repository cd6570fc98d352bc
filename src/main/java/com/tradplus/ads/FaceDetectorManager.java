package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.alibaba.android.mnnkit.actor.FaceDetector;
import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

/**
 * The MNN face detector shared by the camera, the beauty page and the editor. init creates it in
 * the mode asked for (video for camera frames, image for single pictures); asking again for the
 * mode it already has keeps it. Creation is asynchronous: until it is done, detectFaces finds
 * nothing. release drops it.
 */
public class FaceDetectorManager {
    private static FaceDetectorManager instance;

    private FaceDetector detector;
    private FaceDetector.FaceDetectMode mode;
    /** Counts the inits, so a detector created for an older init that was released is dropped. */
    private int generation;

    private FaceDetectorManager() {
    }

    public static synchronized FaceDetectorManager getInstance() {
        if (instance == null) {
            instance = new FaceDetectorManager();
        }
        return instance;
    }

    /**
     * Prepares the detector for camera frames.
     */
    public void init(Context context) {
        init(context, FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_VIDEO);
    }

    /**
     * Prepares the detector for single pictures (the editor and the beauty page).
     */
    public void initForImages(Context context) {
        init(context, FaceDetector.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE);
    }

    public synchronized void init(Context context, FaceDetector.FaceDetectMode detectMode) {
        if (detectMode == mode) {
            return;
        }
        releaseDetector();
        mode = detectMode;
        final int created = ++generation;
        FaceDetector.FaceCreateConfig config = new FaceDetector.FaceCreateConfig();
        config.mode = detectMode;
        FaceDetector.createInstanceAsync(context, config, new InstanceCreatedListener<FaceDetector>() {
            @Override
            public void onSucceeded(FaceDetector faceDetector) {
                synchronized (FaceDetectorManager.this) {
                    if (created == generation) {
                        detector = faceDetector;
                        return;
                    }
                }
                faceDetector.release();
            }

            @Override
            public void onFailed(int errorCode, Error error) {
                synchronized (FaceDetectorManager.this) {
                    if (created == generation) {
                        mode = null;
                    }
                }
            }
        });
    }

    private void releaseDetector() {
        if (detector != null) {
            detector.release();
            detector = null;
        }
        mode = null;
        generation++;
    }

    public synchronized void release() {
        releaseDetector();
    }

    /**
     * @return the faces in the picture, upright and unmirrored; null while no detector is ready
     */
    public synchronized FaceDetectionReport[] detectFaces(Bitmap bitmap) {
        if (detector == null || bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return detector.inference(bitmap, 0, 0, MNNFlipType.FLIP_NONE);
    }

    /**
     * @return the face's key points as fractions of the picture's width and height, or null when
     * it has none
     */
    public PointF[] toPoints(FaceDetectionReport face, int width, int height) {
        if (face == null || face.keyPoints == null || face.keyPoints.length < 2 || width <= 0 || height <= 0) {
            return null;
        }
        PointF[] points = new PointF[face.keyPoints.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(face.keyPoints[2 * i] / width, face.keyPoints[2 * i + 1] / height);
        }
        return points;
    }
}
