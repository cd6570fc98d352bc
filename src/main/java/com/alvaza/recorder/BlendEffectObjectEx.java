/*
 * Recorder-side blend effect. It copies the path, effect type, mask clip type and chroma colour
 * from a BlendEffectObject, then builds a blend RecorderVisual and a RecordMediaSource that plays
 * the media through it. Timeline changes, flexible timing and visibility are forwarded to that
 * media source, which is also returned as this object's ResourceControl. getBlendEffect returns
 * the object itself.
 */
package com.alvaza.recorder;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.modal.RecorderVisual;

import java.io.IOException;

class BlendEffectObjectEx extends BlendEffectObject implements RecorderBlendEffectCtrl, ResourceControl.ControlHolder {
    private final RecordMediaSource mediaSource;

    public BlendEffectObjectEx(RecorderPreviewUtil previewUtil, BlendEffectObject blendEffect) throws IOException {
        super(blendEffect.getMediaPath(), blendEffect.getEffectObjectType(), blendEffect.getMaskClipType());
        setChromaColor(blendEffect.getChromaColor());
        // blend_mode and attribute depend on the type: chroma gives 0 and 8; mask gives attribute
        // 4 with blend mode 2 for a top-bottom clip and 1 otherwise; screen gives 0 and 2; any
        // other type gives 0 and 0.
        int blend_mode = 1;
        int attribute = 0;
        switch (blendEffect.getEffectObjectType()) {
            case CHROMA:
                blend_mode = 0;
                attribute = 8;
                break;
            case MASK:
                attribute = 4;
                boolean maskClipTB = getMaskClipType() == EffectMaskClipType.MASK_CLIP_TB;
                blend_mode = maskClipTB ? 2 : 1;
                break;
            case SCREEN:
                blend_mode = 0;
                attribute = 2;
                break;
            default:
                blend_mode = 0;
                break;
        }

        RecorderVisual visual = RecorderVisual.createBlend(attribute, getChromaColor(), blend_mode, previewUtil);
        // The 0 is the loop mode argument; MediaObjectEx passes 1 or 2 in the same position.
        mediaSource = new RecordMediaSource("RecorderCore(blend)", previewUtil, getMediaPath(), visual, 0, blendEffect.isForceSWDecoder());
        // Must come after mediaSource is assigned, because the override below uses it.
        setTimelineRange(blendEffect.getTimelineFrom(), blendEffect.getTimelineTo());
    }

    @Override
    public void setTimelineRange(float startTime, float endTime) {
        // The superclass updates first so that getDuration reflects the new range when it is
        // passed to setScale.
        super.setTimelineRange(startTime, endTime);
        mediaSource.setTimeRange(startTime, endTime);
        mediaSource.setScale(getDuration());
    }

    @Override
    public void setFlexibleParam(AEFragmentInfo.FlexibleTimeParam param) {
        mediaSource.setTimeParam(param);
    }

    @Override
    public ResourceControl getControl() {
        return mediaSource;
    }

    @Override
    public void setVisibility(boolean visibility) {
        mediaSource.setVisibility(visibility);
    }

    @Override
    public boolean isVisibility() {
        return mediaSource.isVisibility();
    }

    @Override
    public BlendEffectObject getBlendEffect() {
        return this;
    }
}
