/*
 * Controls the zoom of a legacy android.hardware.Camera through pinch gestures and direct zoom
 * factors. setMainCamera must come before initializeZoom, which reads zoom support and the maximum
 * index and registers the smooth-zoom listener. Every zoom path returns early without a camera.
 * Touch events go through onTouch to a ScaleGestureDetector, whose callbacks step a working index
 * and apply it, while zoomTo maps a factor to a ratio index. Both end in applyZoom, which writes
 * zoomIndex into the camera parameters and may report the ratio to the ZoomListener.
 */
package com.tradplus.ads;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alvaza.recorder.api.ICameraZoomHandler;

import java.util.List;

/**
 * 相机焦距缩放控制器，实现相机的焦距缩放(zoom)
 *
 */
public class CameraZoomController implements ICameraZoomHandler {
    /**
     * 0 means no smooth zoom is running. The change listener sets 1 when it restarts a smooth zoom
     * toward targetZoom.
     */
    private int zoomState = 0;
    private boolean smoothZoomSupported = false;
    private boolean zoomSupported = false;
    private int maxZoom;
    private int zoomIndex;
    private final ZoomChangeListener zoomChangeListener = new ZoomChangeListener();
    /**
     * -1 means no target, and then a stopped smooth zoom simply ends.
     */
    private int targetZoom = -1;
    private Camera camera;
    private ZoomListener zoomListener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Working zoom index during a pinch, seeded from zoomIndex in onScaleBegin.
     */
    private int scaleZoom;

    public CameraZoomController(Context context, EventListener listener) {
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // A gesture frame with a NaN or infinite factor is consumed without changing the
                // zoom.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return true;
                }

                int oldScale = scaleZoom;
                // Scales the index by the factor, then adds a fixed step of 2 in the gesture's
                // direction so small indices still move. For example, index 10 with factor 1.05
                // rounds 10.5 to 11 and becomes 13.
                scaleZoom = Math.round(scaleZoom * scaleFactor);
                int factor = 0;
                if (scaleFactor != 1) {
                    factor = scaleFactor > 1f ? 2 : -2;
                }
                scaleZoom += factor;
                // Clamped to 0..maxZoom, the index range read from the camera.
                if (scaleZoom > maxZoom) {
                    scaleZoom = maxZoom;
                } else if (scaleZoom < 0) {
                    scaleZoom = 0;
                }
                // A jump of more than 10 indices in one frame is discarded and the old index kept;
                // for example, 20 jumping to 35 stays at 20.
                if (Math.abs(oldScale - scaleZoom) > 10) {
                    scaleZoom = oldScale;
                }
                applyZoomIndex(scaleZoom);
                listener.onPrepared();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Starts from the camera's current index, so a new pinch continues from the last
                // zoom.
                scaleZoom = zoomIndex;
                listener.onRelease();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Applies the final index once more. applyZoomIndex ignores it if nothing changed.
                applyZoomIndex(scaleZoom);
            }
        };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * Writes zoomIndex to the camera. With notify set, it reports the ratio as a factor, since
     * getZoomRatios lists percentages; for example, 150 becomes 1.5. Camera runtime errors are
     * printed and swallowed.
     */
    private void applyZoom(boolean notify) {
        if (camera == null) return;
        try {
            Camera.Parameters params = camera.getParameters();
            params.setZoom(zoomIndex);
            camera.setParameters(params);
            if (zoomListener != null) {
                List<Integer> ratios = params.getZoomRatios();
                float zoom = ratios.get(zoomIndex) / 100.0f;
                if (notify) {
                    zoomListener.onZoom(zoom);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置相机的焦距缩放值
     */
    private void applyZoomIndex(int value) {
        if (camera == null) return;
        try {
            Camera.Parameters params = camera.getParameters();
            // Needs initializeZoom to have set zoomSupported. Before that, or when the index is
            // unchanged, nothing is applied.
            if (zoomIndex != value && zoomSupported
                    && (params.isZoomSupported() || params.isSmoothZoomSupported())) {
                zoomIndex = value;
                applyZoom(true);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Camera getMainCamera() {
        return camera;
    }

    @Override
    public int getZoomState() {
        return zoomState;
    }

    @Override
    public int getZoomValue() {
        return zoomIndex;
    }

    @Override
    public void initializeZoom() {
        if (camera == null) {
            return;
        }
        // Without this call the flags stay false and maxZoom stays 0, so pinch and zoomTo do
        // nothing.
        Camera.Parameters params = camera.getParameters();
        smoothZoomSupported = params.isSmoothZoomSupported();
        zoomSupported = params.isZoomSupported();
        maxZoom = params.getMaxZoom();
        camera.setZoomChangeListener(zoomChangeListener);
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    /**
     * 焦距缩放到指定焦距
     *
     * @param zoom 倍数数值
     */
    public void zoomTo(float zoom) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (!zoomSupported
                    || !params.isZoomSupported() && !params.isSmoothZoomSupported()) {
                return;
            }
            List<Integer> ratios = params.getZoomRatios();
            int size = ratios.size();
            // Picks the last ratio not above the requested percentage. For example, ratios 100,
            // 120, 150 and zoom 1.3 (130) give index 1. A factor below the first ratio gives index
            // 0.
            int value = (int) (zoom * 100);
            int index = 0;
            for (int i = 0; i < size && ratios.get(i) <= value; i++) {
                index = i;
            }
            zoomIndex = index;
            // A programmatic zoom does not notify the ZoomListener.
            applyZoom(false);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    /**
     * 设置相机对象，同时应该初始化该相机的焦距控制对象
     *
     * @param camera 相机对象
     */
    @Override
    public void setMainCamera(Camera camera) {
        this.camera = camera;

    }

    @Override
    public void setZoomState(int state) {
        zoomState = state;

    }

    /**
     * 缩放事件监听器
     *
     */
    public interface ZoomListener {
        /**
         * 焦距缩放改变事件
         *
         * @param zoom 缩放倍数
         */
        void onZoom(float zoom);
    }

    /**
     * 焦距缩放处理监听器
     *
     */
    private class ZoomChangeListener implements Camera.OnZoomChangeListener {
        @Override
        public void onZoomChange(int value, boolean stopped, Camera changedCamera) {
            // zoomIndex is set first, so the following applyZoomIndex sees no change and does not
            // write the parameters again.
            zoomIndex = value;
            applyZoomIndex(value);
            if (stopped && zoomState != 0) {
                // When a smooth zoom stops before reaching a set target, it restarts toward that
                // target and stays in state 1.
                if (targetZoom == -1 || value == targetZoom) {
                    zoomState = 0;
                } else {
                    camera.startSmoothZoom(targetZoom);
                    zoomState = 1;
                }
            }
        }
    }
}
