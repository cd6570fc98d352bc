package com.alvaza.recorder.api;

import com.alvaza.internal.editor.modal.ParticleEffect;

/**
 * Handle to a particle effect that was added to the recording.
 */
public interface RecorderParticleEffectCtrl extends RecorderResourceCtrlBase {

    ParticleEffect getParticleEffect();
}
