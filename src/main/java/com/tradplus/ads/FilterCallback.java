package com.tradplus.ads;

import com.alvaza.models.VisualFilterConfig;

public interface FilterCallback {
    /**
     * 滤镜改变回调
     *
     * @param v        滤镜设置信息
     * @param position 滤镜位置
     * @param label    滤镜名称
     */
    void onFilterChanged(
                  VisualFilterConfig v, int position, String label);

    /**
     * 滤镜强度改变
     *
     * @param progress 滤镜强度
     */
    void onFilterStrengthChanged(float progress);
}
