package com.tradplus.ads;

/**
 * 播放控制器
 */
public interface PlaybackController {
    /**
     * 获取播放状态
     */
    OverlayEditController getPlaybackState();

    /**
     * 设置优先级
     */
    void setPriority(int priority);
}
