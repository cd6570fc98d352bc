/*
 * A recorder extra-frame listener that hands every frame to an EffectFrameProcessor created in the
 * constructor, with a switch for that processor's mask rendering.
 */
package com.tradplus.ads;

import android.content.Context;

import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;

/**
 * @Desc 录制时的额外帧绘制监听器，绘制交给 EffectFrameProcessor 处理。
 */
public class OverlayDrawListener extends RecorderExtraDrawFrameListener {
    private final EffectFrameProcessor overlay;

    public OverlayDrawListener(Context context) {
        // 初始化叠加层
        overlay = new EffectFrameProcessor(context, 0, faceInfo -> {
        }, false);
    }

    // 设置是否启用叠加
    public void setEnabled(boolean enabled) {
        // Toggles mask rendering on the processor only; frames still pass through onDrawFrame
        // either way.
        overlay.setMaskRenderEnabled(enabled);
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long timestampNs, Object tag) {
        // The processor's return value goes back to the recorder unchanged.
        return overlay.onDrawFrame(frame, timestampNs, tag);
    }
}
