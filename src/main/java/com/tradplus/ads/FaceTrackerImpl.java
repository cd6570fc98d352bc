package com.tradplus.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alvaza.base.lib.utils.CoreUtils;
import com.pelvovik.listener.PointsCallback;

/**
 * The beauty preview's face tracker: finds the first face on a picture with the shared
 * FaceDetectorManager (which the screens release when they close) and reports its points, as
 * fractions of the picture.
 */
public class FaceTrackerImpl extends BitmapProcessor {
    private boolean running;

    @Override
    public void start() {
        Context context = CoreUtils.getContext();
        if (context != null) {
            FaceDetectorManager.getInstance().init(context);
        }
        running = true;
    }

    @Override
    public void process(Bitmap bitmap, PointsCallback callback) {
        if (!running) {
            callback.onFail("not started");
            return;
        }
        FaceDetectionReport[] faces = FaceDetectorManager.getInstance().detectFaces(bitmap);
        PointF[] points = faces == null || faces.length == 0 ? null
                : FaceDetectorManager.getInstance().toPoints(faces[0], bitmap.getWidth(), bitmap.getHeight());
        if (points == null) {
            callback.onFail("no face");
            return;
        }
        callback.onPoints(points, points, bitmap.getWidth() * 1f / bitmap.getHeight());
    }

    @Override
    public void stop() {
        running = false;
    }
}
