/*
 * Control contract for a blend effect resource: callers can reset its flexible time parameters and
 * read the blend effect object.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;

public interface RecorderBlendEffectCtrl extends RecorderResourceCtrlBase {

    /**
     * 再次设置Flexible类型时间
     * @param param
     */
    public void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam param);

    /**
     * 获取 此段BlendEffect
     * @return
     */
    public BlendEffectObject getBlendEffect();


}
