package com.dalrivio.publik.ui;

public interface ProgressCallback {
    /**
     * Called with an angle and a start and end time while work is in progress.
     */
    void onStart();
    void onProgress(int angle, int startTime, int endTime);
    void onFinish();
}
