package com.alvaza.recorder.api;

/**
 * Receives the result of a single auto-focus request made through the previewer.
 */
public interface AutoFocusCallback{
    /**
     * Called when the camera auto focus completes.
     *
     * @param success true if focus was successful, false if otherwise
     */
    void onAutoFocus(boolean success);
}
