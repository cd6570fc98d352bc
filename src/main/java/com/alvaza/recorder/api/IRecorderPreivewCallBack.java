package com.alvaza.recorder.api;

/**
 * Receives raw preview frame bytes together with their width and height.
 */
public interface IRecorderPreivewCallBack {
    /**
     * 回调视频每一帧数据信息。
     * @param data
     * @param width
     * @param height
     */
    void onPreviewFrame(byte[] data, int width, int height);
}
