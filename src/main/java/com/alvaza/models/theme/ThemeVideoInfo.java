/*
 * Holds one image video of a theme and builds its editor item: the media at path is loaded, cast
 * to ImageObject, clipped to beginTime through beginTime plus duration and optionally cropped to
 * one half of the frame. ThemeInfo collects these items and gives reversed ones their sort weight.
 */
package com.alvaza.models.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.utils.Log;

class ThemeVideoInfo {
    private String path;
    private int beginTime;
    private int duration;
    private int cropSide;

    private boolean keepTimeline;

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    private boolean reversed;

    public void setPath(String path) {
        this.path = path;
    }

    public void setBeginTime(int begintime) {
        this.beginTime = begintime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMusic(String music) {
        this.music = music;
    }


    public void setCropSide(int side) {
        cropSide = side;
    }

    private String music;

    @Override
    public String toString() {
        return "ThemeVideoInfo [src=" + path + ", begintime=" + beginTime
                + ", duration=" + duration + ", music=" + music + "]";
    }

    public boolean isKeepTimeline() {
        return keepTimeline;
    }

    public void setKeepTimeline(boolean keepTimeline) {
        this.keepTimeline = keepTimeline;
    }

    public M toMediaItem() {
        // The cast requires the loaded item to be an ImageObject; a null load is logged and null
        // returned.
        ImageObject object = (ImageObject) EnhanceVideoEditor.loadMediaItem(path);
        if (object != null) {
            object.setOptionFlag(true);
            object.setMode(2);
            // The timeline is set only with keepTimeline, while the clip range below is always set
            // from the same two times.
            if (keepTimeline) {
                object.setTimeline(beginTime, beginTime + duration);
            }
            object.setClipRange(beginTime, beginTime + duration);
            // 1 keeps the left half of the frame, 2 the right half
            if (cropSide == 1) {
                // Half widths use integer division: on a 1921-wide frame the left half spans 0 to
                // 960 and the right half 960 to 1921.
                Rect rect = new Rect(0, 0, object.getWidth() / 2, object.getHeight());
                object.setCropRect(rect, rect);
            } else if (cropSide == 2) {
                Rect rect = new Rect(object.getWidth() / 2, 0, object.getWidth(), object.getHeight());
                object.setCropRect(rect, rect);
            }
        } else Log.w("AlvaZa", "Media path" + path + " create object failed.");
        return object;
    }

}
