package com.alvaza.recorder.api;

import com.alvaza.models.MediaObject;

/**
 * {@link RecorderCore#addBackgroundMediaObject(MediaObject)}
 *
 */
public interface RecorderMediaObjectCtrl extends RecorderResourceCtrlBase {
    /**
     * 判断是否为背景对象
     *
     * @return
     */
    boolean isBackground();

    /**
     * @return 获取资源对象
     */
    MediaObject getMediaObject();
}
