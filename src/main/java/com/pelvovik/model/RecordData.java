package com.pelvovik.model;

import android.graphics.RectF;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.utils.TimeUtils;

/**
 * One take of the recording panel: the recorded file, where on the timeline it began (ms) and
 * where its box sat over the preview (fractions of the preview).
 */
public class RecordData {
    private final String path;
    private final int start;
    private final RectF showRect;
    private VisualFilterConfig.ChromaKey chromaKey;

    public RecordData(String path, int start, RectF showRect) {
        this.path = path;
        this.start = start;
        this.showRect = showRect;
    }

    public String getPath() {
        return path;
    }

    public int getStart() {
        return start;
    }

    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        this.chromaKey = chromaKey;
    }

    /**
     * @return the take as a picture-in-picture from its start on the timeline, in its box, null
     * when the file can't be read as media
     */
    public CollageInfo getCollageInfo() {
        try {
            MediaObject media = new MediaObject(path);
            media.setShowRectF(new RectF(showRect));
            media.setBlendEnabled(true);
            if (chromaKey != null) {
                media.setChromaKey(chromaKey);
            }
            float begin = TimeUtils.toSeconds(start);
            media.setTimelineRange(begin, begin + media.getDuration());
            return new CollageInfo(media, null, null);
        } catch (InvalidArgumentException e) {
            return null;
        }
    }
}
