package com.alvaza.recorder.api;

/**
 * 资源控制接口基类
 */
public interface RecorderResourceCtrlBase {
    /**
     * 设置可见性
     *
     * @param visibility
     */
    void setVisibility(boolean visibility);

    /**
     * @return 判断是否可见
     */
    boolean isVisibility();
}
