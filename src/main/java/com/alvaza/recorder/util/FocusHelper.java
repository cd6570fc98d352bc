package com.alvaza.recorder.util;

import android.graphics.Rect;
import android.hardware.Camera;

import com.alvaza.recorder.api.AutoFocusCallback;

import java.util.Collections;

/**
 * Focuses the camera on the point touched in the preview view.
 */
public class FocusHelper {
    /**
     * Half the side of the focus area, in the camera's area units (-1000 to 1000 across the frame).
     */
    private static final int AREA_HALF = 100;

    /**
     * The point (x, y) of a view viewWidth x viewHeight becomes a focus and metering area; the
     * callback gets the result of the auto focus, or false when the camera refuses it. The preview
     * size is the frame the area lies in.
     */
    public static void focusOnTouch(Camera camera, int x, int y, int viewWidth, int viewHeight,
                                    int previewWidth, int previewHeight, final AutoFocusCallback callback) {
        if (camera == null || viewWidth <= 0 || viewHeight <= 0 || previewWidth <= 0 || previewHeight <= 0) {
            if (callback != null) {
                callback.onAutoFocus(false);
            }
            return;
        }
        int cx = x * 2000 / viewWidth - 1000;
        int cy = y * 2000 / viewHeight - 1000;
        Rect area = new Rect(clamp(cx - AREA_HALF), clamp(cy - AREA_HALF),
                clamp(cx + AREA_HALF), clamp(cy + AREA_HALF));
        try {
            Camera.Parameters p = camera.getParameters();
            if (p.getMaxNumFocusAreas() > 0) {
                p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 800)));
            }
            if (p.getMaxNumMeteringAreas() > 0) {
                p.setMeteringAreas(Collections.singletonList(new Camera.Area(area, 800)));
            }
            if (p.getSupportedFocusModes() != null
                    && p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(p);
            camera.cancelAutoFocus();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    if (callback != null) {
                        callback.onAutoFocus(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onAutoFocus(false);
            }
        }
    }

    private static int clamp(int v) {
        return Math.max(-1000, Math.min(1000, v));
    }
}
