package com.dalrivio.camera.adapter;

import com.pelvovik.model.EffectFilterInfo;

/**
 * A freeze effect whose download has just been unpacked: applied with the camera's current frame
 * like a picked one, and saved as a cloud effect.
 */
public class FreezeEffectDownloadAction extends FreezeEffectClickAction {
    public FreezeEffectDownloadAction(EffectsDataAdapter adapter, EffectFilterInfo info, int index) {
        super(adapter, info, index, true);
    }
}
