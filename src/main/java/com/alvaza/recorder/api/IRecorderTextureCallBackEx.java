package com.alvaza.recorder.api;

/**
 * Adds the preview size and an end-of-preview notification to the texture callback.
 */
public interface IRecorderTextureCallBackEx extends IRecorderTextureCallBack {
    /**
     * @param rotation
     * @param width
     * @param height
     */
    void onGetCameraPreviewSize(int rotation, int width, int height);

    /**
     * 这里是Preview结束后的回调
     */
    void onDrawFrameEnd();
}
