/*
 * Keeps one playback control per media object, keyed by hash code. The audio flag passed to
 * getOrCreate reaches a control only when that call creates it, and update moves an existing
 * control to the object's current timeline range.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;

import java.io.IOException;

public class MediaObjectManager extends ControlManager<MediaObject, MediaObjectEx, RecorderMediaObjectCtrl> {
    /**
     * Read by createCtrl during the base getOrCreate, so it is set just before that call.
     */
    private boolean audioEnabled;

    MediaObjectManager(RecorderPreviewUtil previewUtil) {
        super(previewUtil);
    }

    @Override
    protected RecorderMediaObjectCtrl createCtrl(MediaObject obj) throws IOException {
        return new MediaObjectEx(previewUtil, obj, audioEnabled);
    }

    RecorderMediaObjectCtrl getOrCreate(MediaObject obj, boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        // An existing control is returned as it is, even if its flag differs from audioEnabled.
        return super.getOrCreate(obj);
    }

    /**
     * Brings the control added for an equal hash code to the object's timeline; false when none
     * was added.
     */
    boolean update(MediaObject obj) {
        MediaObjectEx ex = get(obj);
        if (ex == null) {
            return false;
        }
        ex.setTimelineRange(obj.getTimelineFrom(), obj.getTimelineTo());
        return true;
    }

    boolean removeObject(MediaObject obj) {
        return super.remove(obj);
    }

    boolean removeAll() {
        return super.clearAll();
    }
}
