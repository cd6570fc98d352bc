/*
 * Creates, tracks and drives the particle effects shown in the recorder preview. Each effect is
 * stored in a list for iteration and in a SparseArray keyed by its particle's hashCode(), and both
 * are kept in step on create, remove and clear. setTimestamp pushes time to every effect and
 * setEnabled pushes play state. Removing or clearing releases each effect's layer and recycles its
 * particle.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.models.Particle;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.PlaybackListener;

import java.io.IOException;
import java.util.ArrayList;

class RecorderParticleManager implements PlaybackListener {

    private ArrayList<RecorderParticleEffect> effects;
    private SparseArray<RecorderParticleEffect> effectsByParticle;
    private RecorderPreviewUtil previewUtil;


    public RecorderParticleManager(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        this.effects = new ArrayList<>();
        effectsByParticle = new SparseArray<>();
    }

    @Override
    public synchronized void setTimestamp(long time) {

        for (RecorderParticleEffect effect : effects) {
            effect.updateProgress(time);
        }
    }

    /**
     * 删除粒子特效
     */
    public synchronized boolean removeParticle(Particle particle) {
        if (particle == null) {
            return false;
        }

        // A lookup finds an effect only through the same particle's hashCode().
        int hashCode = particle.hashCode();
        RecorderParticleEffect effect = effectsByParticle.get(hashCode);

        if (effect != null) {
            effectsByParticle.remove(hashCode);
            effects.remove(effect);
            effect.getRecordSource().release();
            effect.releaseParticle();
            return true;
        }
        return false;
    }


    public synchronized boolean clearAll() {
        // Despite its name, this holds true when at least one effect existed before clearing.
        boolean empty = effects.size() > 0;

        for (RecorderParticleEffect effect : effects) {
            effect.getRecordSource().release();
            effect.releaseParticle();
        }
        effects.clear();
        effectsByParticle.clear();
        return empty;
    }


    @Override
    public void reset() {
        for (RecorderParticleEffect effect : effects) {
            effect.reset();
        }
    }


    RecorderParticleEffectCtrl createEffect(Particle particle) {

        RecorderConfig configuration = RecorderHub.getInstance().getConfig();
        // The particle is recycled before its effect is read and configured.
        particle.recycle();
        ParticleEffect effect = particle.getEffect();
        // The effect is sized to the configured video size and set to play once, centred on the
        // particle's gravity or centre point.
        effect.setSize(configuration.getVideoWidth(), configuration.getVideoHeight());
        effect.setEnabled(true);
        effect.setCenter(particle.getGravityOrCenterPoint().x, particle.getGravityOrCenterPoint().y);
        effect.setLooping(false);
        return getOrCreateEffect(particle, effect);
    }


    private synchronized RecorderParticleEffectCtrl getOrCreateEffect(Particle particle, ParticleEffect effect) {
        if (particle == null) {
            return null;
        }

        RecorderParticleEffect result = null;

        // If an effect already exists for this hash, it is returned, and the effect configured in
        // createEffect is not used.
        result = effectsByParticle.get(particle.hashCode());

        if (result != null) {
            return result;
        }

        try {
            result = new RecorderParticleEffect(previewUtil, effect, particle);
        } catch (IOException e) {
            e.printStackTrace();
            // If building the preview layer fails, the error is printed, null is returned and
            // nothing is registered.
            return null;
        }

        effectsByParticle.put(particle.hashCode(), result);
        effects.add(result);
        return result;
    }


    @Override
    public void setSpeed(double speed) {
    }


    @Override
    public synchronized void setEnabled(boolean playing, boolean initial) {
        // With initial set, each effect that starts playing takes the recorder's current time at
        // once.
        for (RecorderParticleEffect effect : effects) {
            effect.updatePlayState(playing, initial);
        }
    }
}
