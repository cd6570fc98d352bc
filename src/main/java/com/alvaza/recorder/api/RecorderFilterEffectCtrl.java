package com.alvaza.recorder.api;

import com.alvaza.models.EffectInfo;

/**
 * {@link RecorderCore#addFilterEffect(EffectInfo)}
 * 添加成功会返回该控制接口
 */
public interface RecorderFilterEffectCtrl extends RecorderResourceCtrlBase {
    /**
     * @return 相关的滤镜信息
     * @see RecorderCore#addFilterEffect(EffectInfo)
     */
    EffectInfo getEffectInfo();
}
