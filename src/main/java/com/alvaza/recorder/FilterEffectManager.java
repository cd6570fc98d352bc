/*
 * Keeps the filter effects applied to the recorder preview, one per distinct EffectInfo hashCode,
 * held both in a list for ordered iteration and in a SparseArray keyed by that hashCode for
 * lookup. addEffect creates and registers an effect only the first time a hashCode is seen, so
 * repeated adds return the same controller. removeEffect and releaseAll drop effects from both
 * collections and release their visuals. Timestamps, enable state and reset calls go out to every
 * held effect, and speed changes are ignored.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.models.EffectInfo;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.modal.PlaybackListener;

import java.util.ArrayList;

class FilterEffectManager implements PlaybackListener {
    /**
     * Effects in the order they were added; setTimestamp, reset and setEnabled walk them in that
     * order.
     */
    private final ArrayList<FilterEffectInfoEx> effects;
    /**
     * Holds the same objects as effects, keyed by EffectInfo.hashCode(). Every add and remove
     * changes both collections, so the map and the list stay in step.
     */
    private final SparseArray<FilterEffectInfoEx> effectMap;
    private final RecorderPreviewUtil previewUtil;

    public FilterEffectManager(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        effects = new ArrayList<>();
        effectMap = new SparseArray<>();
    }

    public synchronized void setTimestamp(long time) {
        for (FilterEffectInfoEx effect : effects) {
            effect.applyTime(time);
        }
    }

    public synchronized boolean releaseAll() {
        // Computed before clearing so the caller learns whether anything was released; an empty
        // manager gives false.
        boolean released = effects.size() > 0;
        for (FilterEffectInfoEx effect : effects) {
            effect.getVisual().release();
        }
        effects.clear();
        effectMap.clear();
        return released;
    }

    public void reset() {
        for (FilterEffectInfoEx effect : effects) {
            effect.reset();
        }
    }

    public synchronized RecorderFilterEffectCtrl addEffect(EffectInfo effectInfo, int channel) {
        if (effectInfo == null) {
            return null;
        }
        // Infos with equal hashCode share one effect, so a second add with the same key returns
        // the existing controller. The channel argument plays no part in this lookup.
        FilterEffectInfoEx effectObject = effectMap.get(effectInfo.hashCode());
        if (effectObject == null) {
            effectObject = new FilterEffectInfoEx(previewUtil, effectInfo);
            effectMap.put(effectInfo.hashCode(), effectObject);
            effects.add(effectObject);
        }
        return effectObject;
    }

    public synchronized boolean removeEffect(EffectInfo info) {
        if (info == null) {
            return false;
        }
        FilterEffectInfoEx controller = effectMap.get(info.hashCode());
        if (controller != null) {
            effectMap.remove(info.hashCode());
            effects.remove(controller);
            // The visual is released only after it leaves both collections, and the method holds
            // the lock, so a concurrent setTimestamp cannot reach it once removed.
            controller.getVisual().release();
            return true;
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled, boolean hook) {
        for (FilterEffectInfoEx effect : effects) {
            effect.setActive(enabled, hook);
        }
    }

    /**
     * Filter effects follow the recording timestamps, which already carry the speed.
     */
    @Override
    public void setSpeed(double speed) {
    }

    /**
     * Brings the added effect with the same hashCode in line with the info; false when none was
     * added.
     */
    public synchronized boolean update(EffectInfo info) {
        FilterEffectInfoEx effect = info != null ? effectMap.get(info.hashCode()) : null;
        if (effect == null) {
            return false;
        }
        effect.syncWith(info);
        return true;
    }
}
