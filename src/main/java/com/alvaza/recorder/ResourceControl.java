/*
 * The per-object control that managers reset and release, and the holder that ControlManager
 * stores.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderResourceCtrlBase;
import com.alvaza.recorder.modal.PlaybackListener;

interface ResourceControl extends RecorderResourceCtrlBase, PlaybackListener {
    void release();
    void reset();
    void setTimestamp(long timeDelta);

    interface ControlHolder {
        ResourceControl getControl();
    }
}
