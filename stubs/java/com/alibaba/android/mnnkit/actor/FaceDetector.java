// Stand-in for the MNN kit (com.alibaba.android.mnnkit, not served): runs without a model and finds nothing.
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class FaceDetector {
    private boolean released;

    private FaceDetector() {
    }

    public static void createInstanceAsync(Context context, FaceCreateConfig config,
                                           InstanceCreatedListener<FaceDetector> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSucceeded(new FaceDetector()));
    }

    /** Searches the frame: no face model is here, so no face is found. */
    public FaceDetectionReport[] inference(Bitmap bitmap, int inAngle, int outAngle, MNNFlipType flipType) {
        if (released) {
            throw new IllegalStateException("FaceDetector released");
        }
        return new FaceDetectionReport[0];
    }

    public void release() {
        released = true;
    }

    public enum FaceDetectMode {
        MOBILE_DETECT_MODE_IMAGE, MOBILE_DETECT_MODE_VIDEO
    }

    public static class FaceCreateConfig {
        public FaceDetectMode mode = FaceDetectMode.MOBILE_DETECT_MODE_VIDEO;
    }
}
