package com.alvaza.recorder.api;

import android.opengl.GLSurfaceView;

/**
 * Custom source that feeds its own frames and audio to the encoder instead of using the camera.
 */
public interface IRecorderSourceCustom {
    /**
     * 初始化
     *
     * @param surfaceView
     * @param width
     * @param height
     * @return
     */
    boolean initialize(GLSurfaceView surfaceView, int width, int height);

    /**
     * 开始编码
     *
     * @return
     */
    boolean videoEncodeAndTransmitBegin();

    /**
     * 结束编码
     *
     * @return
     */
    boolean videoEncodeAndTransmitEnd();

    /***
     * 音频数据直接写入 不需要提供 音频采样率 采样深度 声道
     * @param data
     * @return
     */
    boolean audioEncodeAndTransmit(byte[] data);

    /**
     * Mixed audio comes with its own sample rate, channel count and volume, unlike
     * audioEncodeAndTransmit, which takes raw data only.
     */
    boolean audioMixEncodeAndTransmit(int audioTrackType, byte[] data, float volume, int sample, int channelCount);

    /**
     * 资源回收
     */
    public void recycle();
}
