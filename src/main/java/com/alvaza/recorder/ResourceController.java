/*
 * Contract for a resource controller driven by timestamps, play state and speed; ControllerHolder
 * lets a pool reach the controller behind a stored entry.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderResourceCtrlBase;

import core.ResourceCtrl;

interface ResourceController extends ResourceCtrl, RecorderResourceCtrlBase {
    void update(long time);

    void release();

    @Override
    void setState(boolean isPause, boolean isPlay);

    @Override
    void setSpeed(double speed);

    void resume();

    interface ControllerHolder {
        ResourceController get();
    }
}
