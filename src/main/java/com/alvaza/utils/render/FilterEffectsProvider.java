/*
 * Builds one effect covering the given span in milliseconds. When a filter config is set, the
 * effect uses that config's id and built settings; otherwise it uses the bare effect type. mode 1
 * sets the flag to true. Any other mode sets it to false and attaches the media object's visual as
 * a mask when one is present.
 */
package com.alvaza.utils.render;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：视频滤镜处理</p>
 */
class FilterEffectsProvider implements AnimationEffectUtils.AnimationEffect {
    private int effectType;
    private VisualFilterConfig filterConfig;
    /**
     * The default of 1 is always overwritten by the constructor.
     */
    private int mode = 1;
    private MediaObject mediaObject;

    public FilterEffectsProvider(int effectType, VisualFilterConfig filterConfig, int mode, MediaObject mediaObject) {
        this.effectType = effectType;
        this.filterConfig = filterConfig;
        this.mode = mode;
        this.mediaObject = mediaObject;
    }

    @Override
    public List<AnimationEffects> apply(float startTime, float endTime, EffectResourceStore store) {
        List<AnimationEffects> animationEffectses = new ArrayList<>();
        AnimationEffects r;
        if (filterConfig != null) {
            // Seconds become whole milliseconds by truncation, so a startTime of 2.5 gives 2500.
            r = new AnimationEffects(filterConfig.getId(), filterConfig.build(), (int) (startTime * 1000), (int) (endTime * 1000));
        } else {
            r = new AnimationEffects(effectType, (int) (startTime * 1000), (int) (endTime * 1000));
        }
        if (mode == 1) {
            r.setFlag(true);
        } else {
            r.setFlag(false);
            // Both the media object and its inner visual must be non-null; otherwise the effect
            // goes out with no mask.
            if (mediaObject != null && mediaObject.getInternalObj().getVisualM() != null)
                r.setMask(mediaObject.getInternalObj().getVisualM());
        }
        animationEffectses.add(r);
        return animationEffectses;
    }
}
