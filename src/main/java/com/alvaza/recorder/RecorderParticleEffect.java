/*
 * Maps recorder time to a 0-based progress value for one particle effect's preview layer. While
 * the effect is not playing, currentTime follows each updateProgress call. While it is playing,
 * currentTime stays fixed and the time argument is ignored. Progress is (currentTime - start) /
 * (end - start). Visibility switches the layer's ready flag.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.RecorderVisual;

import java.io.IOException;

/**
 * Feeds a particle effect's progress to its preview layer, which is registered at level 0 of the
 * preview.
 */
class RecorderParticleEffect implements RecorderParticleEffectCtrl {

    private long currentTime;
    private int startTime;
    private int endTime;
    private String logTag = "RecorderCore(ParticleEffectObjectEx)";

    private RecorderVisual recordSource;
    
    private ParticleEffect effect;

    private boolean visible = true;

    private boolean playing;
    private Particle particle;

    public RecorderParticleEffect(RecorderPreviewUtil previewUtil, ParticleEffect effect, Particle particle) throws IOException {
        this.effect = effect;
        this.particle = particle;
        // The particles' span (seconds) in the recorder's milliseconds, as the effect takes it.
        startTime = Math.round(particle.getStart() * 1000);
        endTime = Math.round(particle.getEnd() * 1000);

        recordSource = RecorderVisual.create(effect, previewUtil);
        previewUtil.addLayer(recordSource, 0);
    }

    void updatePlayState(boolean playing, boolean resetPosition) {
        this.playing = playing;
        if (playing && resetPosition) {
            // Starting with a reset takes the hub's duration as the current time and shows that
            // progress at once.
            currentTime = RecorderHub.getInstance().getDuration();
            updateProgress(currentTime);
        }
    }

    public RecorderVisual getRecordSource() {
        return recordSource;
    }

    public void releaseParticle() {
        particle.recycle();
    }

    /**
     * Clears the time and the playing state and marks the layer not ready until the next visible
     * update.
     */
    public void reset() {
        currentTime = 0;
        playing = false;
        recordSource.setReady(false);
    }

    @Override
    public ParticleEffect getParticleEffect() {
        return effect;
    }

    @Override
    public synchronized boolean isVisibility() {
        return visible;
    }

    @Override
    public synchronized void setVisibility(boolean show) {
        this.visible = show;
    }

    /**
     * 更新粒子特效进度
     *
     * @param time 当前时间
     */
    void updateProgress(long time) {

        if (!playing) {
            currentTime = time;
        }
        if (visible) {
            if (!recordSource.isReady()) {
                recordSource.setReady(true);
            }

            // The result is not clamped. Example: with a start of 2000, an end of 6000 and a time
            // of 3000, progress is 0.25, and any time before 2000 gives a negative value.
            long length = currentTime - startTime;
            long duration = endTime - startTime;
            if (duration > 0) {
                recordSource.setProgress((float) length / duration);
            } else {
                recordSource.setProgress(0);
            }
        } else {
            if (recordSource.isReady()) {
                recordSource.setReady(false);
            }
        }

    }

}
