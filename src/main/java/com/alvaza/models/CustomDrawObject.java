package com.alvaza.models;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.utils.render.TimelineProject;

import java.util.Collections;
import java.util.List;

/**
 * Drawing of the caller's own, added with VirtualVideo.addCustomDraw: draw is called for each frame
 * inside [timelineFrom, timelineTo) with the progress (0..1) over its duration.
 */
public abstract class CustomDrawObject {
    private final float duration;
    private float timelineFrom;
    private float timelineTo;
    private CanvasObject canvasObject;
    private TimelineProject timelineProject;

    /**
     * @param duration seconds; the object lies on the timeline from 0 to duration
     */
    public CustomDrawObject(float duration) {
        this.duration = duration;
        this.timelineFrom = 0;
        this.timelineTo = duration;
    }

    /**
     * @param canvas   the canvas of the current frame
     * @param progress 0..1 over the duration
     */
    public abstract void draw(CanvasObject canvas, float progress);

    /**
     * A copy for another VirtualVideo; null leaves the object out of the copy.
     */
    public abstract CustomDrawObject copy();

    public float getDuration() {
        return duration;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public CanvasObject getCanvasObject() {
        return canvasObject;
    }

    /**
     * Binds the canvas wrapper and project of the current frame; (null, null) unbinds.
     */
    public void bindCanvasObjectInternal(CanvasObject canvasObject, TimelineProject timelineProject) {
        this.canvasObject = canvasObject;
        this.timelineProject = timelineProject;
    }

    /**
     * A custom draw brings no media of its own (it only draws on the canvas), so there is nothing
     * to lay out for the output size.
     */
    public void fixMediaList(VirtualVideo.Size outputSize) {
    }

    /**
     * Media groups the object adds to the timeline: none, see fixMediaList.
     */
    public List<MGroup> getMGroupList() {
        return Collections.emptyList();
    }

    /**
     * Audio the object adds to the timeline: none, see fixMediaList.
     */
    public List<AudioObject> getOriginalAudios() {
        return Collections.emptyList();
    }
}
