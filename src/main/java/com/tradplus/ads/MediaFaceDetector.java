package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.mnnkit.entity.FaceDetectionReport;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;

import java.util.ArrayList;

/**
 * Finds the faces of a media as it is drawn (set as the media's extra draw listener): a frame of a
 * new time is read small and handed to FaceDetectorManager on a pool thread, one at a time; the
 * faces found replace the last ones and the listener hears of it on the main thread. The frame
 * itself is shown unchanged.
 */
public class MediaFaceDetector implements ExtraDrawFrameListener {
    private static final int DETECT_SIZE = 512;

    public interface FaceListener {
        void onFaceDetected();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayList<BeautyFace> faces = new ArrayList<>();
    private FaceListener listener;
    private long lastTimestamp = -1;
    private boolean detecting;

    public void setFaceListener(FaceListener listener) {
        this.listener = listener;
    }

    /**
     * @return the faces of the last detection (empty before one ended)
     */
    public synchronized ArrayList<BeautyFace> getFaces() {
        return new ArrayList<>(faces);
    }

    /**
     * Sets the time of the last frame looked at; -1 has the next frame drawn looked at again.
     */
    public synchronized void setLastTimestamp(long timestamp) {
        lastTimestamp = timestamp;
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long timestampNs, Object tag) {
        if (frame == null) {
            return 0;
        }
        synchronized (this) {
            if (detecting || timestampNs == lastTimestamp || frame.width <= 0 || frame.height <= 0) {
                return frame.textureId;
            }
            lastTimestamp = timestampNs;
            detecting = true;
        }
        int width = frame.degress % 180 == 90 ? frame.height : frame.width;
        int height = frame.degress % 180 == 90 ? frame.width : frame.height;
        float shrink = Math.min(1f, DETECT_SIZE * 1f / Math.max(width, height));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * shrink)), Math.max(1, (int) (height * shrink)),
                Bitmap.Config.ARGB_8888);
        frame.asBitmap(bitmap);
        ThreadPoolUtils.execute(() -> detect(bitmap));
        return frame.textureId;
    }

    private void detect(Bitmap bitmap) {
        ArrayList<BeautyFace> found = new ArrayList<>();
        FaceDetectionReport[] reports = FaceDetectorManager.getInstance().detectFaces(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (reports != null) {
            for (FaceDetectionReport report : reports) {
                PointF[] points = FaceDetectorManager.getInstance().toPoints(report, w, h);
                if (points == null || report.rect == null) {
                    continue;
                }
                RectF rect = new RectF(report.rect.left * 1f / w, report.rect.top * 1f / h,
                        report.rect.right * 1f / w, report.rect.bottom * 1f / h);
                found.add(new BeautyFace(report.faceID, w * 1f / h, rect, points));
            }
        }
        bitmap.recycle();
        mainHandler.post(() -> {
            synchronized (this) {
                faces = found;
                detecting = false;
            }
            if (listener != null) {
                listener.onFaceDetected();
            }
        });
    }
}
