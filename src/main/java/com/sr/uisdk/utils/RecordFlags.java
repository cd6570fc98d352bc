package com.sr.uisdk.utils;

/**
 * Singleton holding two in-memory flags of the floating camera window (preparing, showing) that are
 * not persisted; the getter is not synchronized.
 */
public class RecordFlags {
    private boolean cameraPreparing = false;
    private boolean cameraShowing = false;
    private static RecordFlags instance;

    public static RecordFlags getInstance() {
        if (instance == null) {
            instance = new RecordFlags();
        }
        return instance;
    }

    public boolean isCameraPreparing() {
        return cameraPreparing;
    }

    public void setCameraPreparing(boolean cameraPreparing) {
        this.cameraPreparing = cameraPreparing;
    }

    public boolean isCameraShowing() {
        return cameraShowing;
    }

    public void setCameraShowing(boolean cameraShowing) {
        this.cameraShowing = cameraShowing;
    }
}
