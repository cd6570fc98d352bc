package com.alvaza.listener;

import com.alvaza.models.ExtraDrawFrame;

/**
 * 获取当前帧的绘制 ,及绘制时间
 */
public interface ExtraDrawFrameListener {

    /**
     * @param frameIndex  帧数
     * @param timestampNs 时间戳
     * @param tag
     * @return
     */
    long onDrawFrame(ExtraDrawFrame frameIndex, long timestampNs, Object tag);
}
