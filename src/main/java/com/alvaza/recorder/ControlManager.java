/*
 * Base for managers that map model objects to playback controls, keyed by each object's hash code
 * in a SparseArray guarded by the instance lock, so two objects with equal hash codes share one
 * control. Subclasses supply createCtrl, and getOrCreate, get, remove and clearAll maintain the
 * map. setTimestamp, reset, setEnabled and setSpeed pass each call on to every stored control.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import com.alvaza.recorder.modal.PlaybackListener;

import java.io.IOException;

abstract class ControlManager<T, TEX extends ResourceControl.ControlHolder, CTRL> implements PlaybackListener {
    /**
     * Maps a hash code to its holder; a holder is stored only after createCtrl succeeds.
     */
    private SparseArray<TEX> controls;
    final RecorderPreviewUtil previewUtil;

    ControlManager(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        this.controls = new SparseArray<>();
    }

    public synchronized void setTimestamp(long timeDelta) {
        for (int i = 0; i < controls.size(); i++) {
            ResourceControl.ControlHolder ctrl = controls.valueAt(i);
            if (ctrl != null)
                ctrl.getControl().setTimestamp(timeDelta);
        }
    }

    protected abstract CTRL createCtrl(T obj) throws IOException;

    @SuppressWarnings("unchecked")
    protected synchronized CTRL getOrCreate(T object) {
        if (object == null)
            return null;

        // A hit returns the existing control unchanged, so later changes to the object reach it
        // only through a subclass update.
        Object ctrl = controls.get(object.hashCode());
        if (ctrl != null)
            return (CTRL) ctrl;

        try {
            ctrl = createCtrl(object);
            // The control from createCtrl is stored as TEX, so subclasses return an object of
            // their holder type.
            controls.put(object.hashCode(), (TEX) ctrl);
        } catch (IOException e) {
            // Nothing is stored on failure, so the next call for the same object tries to create
            // the control again.
            return null;
        }
        return (CTRL) ctrl;
    }

    protected synchronized TEX get(T object) {
        return object == null ? null : controls.get(object.hashCode());
    }

    protected synchronized boolean remove(T object) {
        if (object == null)
            return false;

        TEX ex = controls.get(object.hashCode());
        if (ex != null) {
            controls.remove(object.hashCode());
            ex.getControl().release();
            return true;
        }
        return false;
    }

    protected synchronized boolean clearAll() {
        // True only when at least one control existed before clearing.
        boolean ret = controls.size() > 0;

        for (int i = 0; i < controls.size(); i++) {
            ResourceControl.ControlHolder ex = controls.valueAt(i);
            ex.getControl().release();
        }
        controls.clear();
        return ret;
    }

    public synchronized void reset() {
        for (int i = 0; i < controls.size(); i++) {
            controls.valueAt(i).getControl().reset();
        }
    }

    @Override
    public synchronized void setEnabled(boolean enabled, boolean hook) {

        for (int i = 0; i < controls.size(); i++) {
            controls.valueAt(i).getControl().setEnabled(enabled, hook);
        }
    }

    @Override
    public synchronized void setSpeed(double speedMulti) {
        for (int i = 0; i < controls.size(); i++) {
            controls.valueAt(i).getControl().setSpeed(speedMulti);
        }
    }
}
