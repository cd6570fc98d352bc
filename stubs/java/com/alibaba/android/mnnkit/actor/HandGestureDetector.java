// Stand-in for the MNN kit (com.alibaba.android.mnnkit, not served): runs without a model and finds nothing.
package com.alibaba.android.mnnkit.actor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.alibaba.android.mnnkit.intf.InstanceCreatedListener;

public class HandGestureDetector {
    private boolean released;

    private HandGestureDetector() {
    }

    public static void createInstanceAsync(Context context, HandCreateConfig config,
                                           InstanceCreatedListener<HandGestureDetector> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSucceeded(new HandGestureDetector()));
    }

    /** Searches the frame: no hand model is here, so no hand is found. */
    public HandGestureDetectionReport[] inference(Bitmap bitmap, int inAngle, int outAngle, MNNFlipType flipType) {
        if (released) {
            throw new IllegalStateException("HandGestureDetector released");
        }
        return new HandGestureDetectionReport[0];
    }

    public void release() {
        released = true;
    }

    public enum HandDetectMode {
        HAND_DETECT_MODE_IMAGE, HAND_DETECT_MODE_VIDEO
    }

    public static class HandCreateConfig {
        public HandDetectMode mode = HandDetectMode.HAND_DETECT_MODE_VIDEO;
    }
}
