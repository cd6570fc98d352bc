/*
 * Generic pool that keeps one controller per info object, keyed by the info's hashCode in a
 * SparseArray, and builds missing ones through the subclass's createController. getOrCreate caches
 * each new controller, so a later call with an info of equal hash returns the same one. release
 * and releaseAll remove entries and release their controllers. update, pauseAll, setState and
 * setSpeed forward to every stored entry through ControllerHolder.get(). The CTRL object is stored
 * as the holder itself, so createController must return something that also implements
 * ResourceController.ControllerHolder.
 */
package com.alvaza.recorder;

import android.util.SparseArray;

import java.io.IOException;

import core.ResourceCtrl;

abstract class ResourceCtrlPool<T, TEX extends ResourceController.ControllerHolder, CTRL> implements ResourceCtrl {
    final RecorderPreviewUtil previewUtil;
    private SparseArray<TEX> controllers;

    ResourceCtrlPool(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
        controllers = new SparseArray<>();
    }

    synchronized void update(long time) {
        for (int i = 0; i < controllers.size(); i++) {
            ResourceController.ControllerHolder controller = controllers.valueAt(i);
            if (controller != null) {
                controller.get().update(time);
            }
        }
    }

    protected abstract CTRL createController(T info) throws IOException;

    protected synchronized boolean release(T info) {
        if (info == null) {
            return false;
        }
        ResourceController.ControllerHolder controller = controllers.get(info.hashCode());
        if (controller != null) {
            controllers.remove(info.hashCode());
            controller.get().release();
            return true;
        }
        return false;
    }

    public void pauseAll() {
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).get().pause();
        }
    }

    protected synchronized CTRL getOrCreate(T info) {
        if (info == null) {
            return null;
        }
        // The stored holder is handed back as CTRL, mirroring the cast made when it was inserted.
        CTRL controller = (CTRL) controllers.get(info.hashCode());
        if (controller != null) {
            return controller;
        }
        try {
            controller = createController(info);
            ((SparseArray) controllers).put(info.hashCode(), (ResourceController.ControllerHolder) controller);
            return controller;
        } catch (IOException e) {
            return null;
        }
    }

    protected synchronized boolean releaseAll() {
        // Measured before clearing; false when the pool was already empty.
        boolean released = controllers.size() > 0;
        for (int i = 0; i < controllers.size(); i++) {
            ResourceController.ControllerHolder controller = controllers.valueAt(i);
            controller.get().release();
        }
        controllers.clear();
        return released;
    }


    @Override
    public void setState(boolean isPause, boolean isPlay) {
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).get().setState(isPause, isPlay);
        }
    }

    @Override
    public void setSpeed(double speed) {
        for (int i = 0; i < controllers.size(); i++) {
            controllers.valueAt(i).get().setSpeed(speed);
        }
    }
}
