package com.alvaza.recorder;

/**
 * Tells whether the camera behind a preview is open, so that its parameters may be read and set.
 */
public interface CameraSupport {
    boolean isCameraOpened();
}
