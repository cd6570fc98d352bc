package com.dalrivio.publik.ui;

public interface ProgressCallback {
    /**
     * A timeline row's touch: onFinish when the finger goes down on it, onProgress with the id and
     * the new start and end times of the item a drag moved or resized, onStart when the finger is
     * lifted.
     */
    void onStart();
    void onProgress(int angle, int startTime, int endTime);
    void onFinish();
}
