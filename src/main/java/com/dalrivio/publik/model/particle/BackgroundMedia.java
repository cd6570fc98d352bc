package com.dalrivio.publik.model.particle;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

/**
 * A clip an AE template plays behind its layers: the file and where it sits on the timeline
 * (seconds; a duration of 0 or less keeps the clip's own length from the start).
 */
public class BackgroundMedia {
    private final String path;
    private final float begin;
    private final float duration;

    public BackgroundMedia(String path, float begin, float duration) {
        this.path = path;
        this.begin = begin;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /**
     * A new media object for the clip, placed on the timeline; null when the file cannot be
     * opened.
     */
    public MediaObject toMediaObject() {
        try {
            MediaObject media = new MediaObject(path);
            if (duration > 0) {
                media.setTimelineRange(begin, begin + duration);
            }
            return media;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
