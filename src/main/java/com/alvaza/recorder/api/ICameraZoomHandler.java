/*
 * Zoom controller contract for an android.hardware.Camera: set the camera, feed touch events to
 * onTouch, and track zoom state with the constants below.
 */
package com.alvaza.recorder.api;

import android.hardware.Camera;
import android.view.MotionEvent;

public interface ICameraZoomHandler {
    int ZOOM_STOPPED = 0;
    int ZOOM_START = 1;
    int ZOOM_STOPPING = 2;

    void setMainCamera(Camera mCamera);

    Camera getMainCamera();

    void setZoomState(int state);

    int getZoomState();

    int getZoomValue();

    void initializeZoom();

    boolean onTouch(MotionEvent event);
}
