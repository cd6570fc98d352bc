/*
 * Keeps one blend-effect control per effect object, keyed by the object's hash code. A control is
 * created on the first add, moved to a new timeline range on update, and released on removal.
 */
package com.alvaza.recorder;

import com.alvaza.models.BlendEffectObject;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;

import java.io.IOException;

class BlendEffectManager extends ControlManager<BlendEffectObject, BlendEffectObjectEx, RecorderBlendEffectCtrl> {
    BlendEffectManager(RecorderPreviewUtil previewUtil) {
        super(previewUtil);
    }

    @Override
    protected RecorderBlendEffectCtrl createCtrl(BlendEffectObject obj) throws IOException {
        // The base class stores the returned control as its holder type, so it has to be a
        // BlendEffectObjectEx.
        return new BlendEffectObjectEx(previewUtil, obj);
    }


    RecorderBlendEffectCtrl addEffect(BlendEffectObject obj) {
        // Returns the control already stored for an equal hash code, or null when creating one
        // throws IOException.
        return super.getOrCreate(obj);
    }

    /**
     * Brings the control added for an equal hash code to the object's timeline; false when none
     * was added.
     */
    boolean update(BlendEffectObject obj) {
        BlendEffectObjectEx ex = get(obj);
        if (ex == null) {
            return false;
        }
        ex.setTimelineRange(obj.getTimelineFrom(), obj.getTimelineTo());
        return true;
    }

    boolean removeEffect(BlendEffectObject obj) {
        return super.remove(obj);
    }

    boolean removeAll() {
        return super.clearAll();
    }


}
