/*
 * Recorder-side media object. It copies a MediaObject, then creates a RecorderVisual sized to the
 * source, with its clip rectangle and rotation. A RecordMediaSource plays the file into that
 * visual, using loop mode 2 for background objects and 1 otherwise. Timeline range and visibility
 * are forwarded to the media source, which also serves as the ResourceControl.
 */
package com.alvaza.recorder;

import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.modal.RecorderVisual;

import java.io.IOException;

class MediaObjectEx extends MediaObject implements RecorderMediaObjectCtrl, ResourceControl.ControlHolder {
    private boolean background;
    private final RecordMediaSource mediaSource;

    public MediaObjectEx(RecorderPreviewUtil previewUtil, MediaObject mediaObject, boolean bg) throws IOException {
        super(mediaObject);
        background = bg;
        RecorderVisual visual = RecorderVisual.create(mediaObject.getWidth(), mediaObject.getHeight(), previewUtil);
        // getClipRect and getAngle read the state just copied by super(mediaObject).
        visual.setDisplayRect(getClipRect());
        visual.setRotation(getAngle());
        int loop_mode =
                background ? 2 : 1;
        mediaSource = new RecordMediaSource(
                "RecorderCore(mediaObject)", previewUtil, getMediaPath(), visual, loop_mode, mediaObject.isForceSWDecoder());
        // Must run after mediaSource is assigned, because the override uses it.
        setTimelineRange(mediaObject.getTimelineFrom(),
                mediaObject.getTimelineTo());
    }

    @Override
    public MediaObject setTimelineRange(float start, float end) {
        // The superclass updates first so that getDuration gives the new length for setScale.
        super.setTimelineRange(start, end);
        mediaSource.setTimeRange(start, end);
        mediaSource.setScale(getDuration());
        return this;
    }

    @Override
    public ResourceControl getControl() {
        return mediaSource;
    }

    @Override
    public void setVisibility(boolean visibility) {
        mediaSource.setVisibility(visibility);
    }

    @Override
    public boolean isVisibility() {
        return mediaSource.isVisibility();
    }

    @Override
    public boolean isBackground() {
        return background;
    }

    @Override
    public MediaObject getMediaObject() {
        return this;
    }
}
