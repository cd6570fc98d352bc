package com.dalrivio.publik.utils;

import com.alvaza.VirtualVideo;

/***
 * 视频虚拟刷新逻辑
 */
public interface VideoConfigurer {
    /***
     * 视频虚拟刷新逻辑
     * @param virtualVideo 虚拟视频
     */
    void apply(VirtualVideo virtualVideo);
}
