/*
 * Rewrites a single video clip into consecutive segments so a window of it plays slowed: an
 * optional normal-speed lead-in up to timeIn, a muted slow segment ending at timeOut, and a tail
 * when timeOut falls before the clip's duration. Seconds become milliseconds, and each slowed or
 * tail segment's speed is its source span divided by its timeline span. The out list is emptied
 * and refilled, and each new segment is also registered with the source when one is given.
 */
package com.alvaza.utils.render;

import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;

import java.util.List;

class SlowTimeEffect implements TimeEffectUtils.TimeEffect {
    String tag = "SlowTimeEffectGenerator";
    private final int minDuration;
    private final float speedFactor;

    public SlowTimeEffect(int minDuration, float speedFactor) {
        this.minDuration = minDuration;
        this.speedFactor = speedFactor;
    }

    /**
     * Defaults to a 1000 ms minimum span.
     */
    public SlowTimeEffect() {
        this(1000, 0.5f);
    }

    @Override
    public List<VisualM> apply(MediaObject source, float scenePts, List<VisualM> out,
                               float timeIn, float timeOut, Object... args) {
        // Only a single-object list is rewritten; a list holding several objects comes back
        // unchanged.
        if (out.size() > 1) {
            return out;
        }
        VideoObject vobj = TimeEffectUtils.findVideoObject(out);
        if (vobj == null) {
            return out;
        }
        int delayedDuration = vobj.getDuration();

        int offsetTime = (int) (timeIn * 1000);
        int duration = (int) (timeOut * 1000);
        // Example: timeIn 1 s and timeOut 3 s give offsetTime 1000, duration 3000 and
        // totalDuration 2000; a span shorter than minDuration is raised to it.
        int totalDuration = Math.max(minDuration, duration - offsetTime);
        out.clear();
        int offsetOut = vobj.getTimelineStart();
        int finishTime;
        // A timeline end of 0 is treated as unset, and the clip's duration is used instead.
        if (vobj.getTimelineEnd() == 0) {
            finishTime = delayedDuration;
        } else {
            finishTime = vobj.getTimelineEnd();
        }
        int outPointTime = offsetOut + 0;
        int lastPointTime = 0;//clipStart
        VideoObject updateVideoObj = TimeEffectUtils.prepareVideoObject(vobj);
        int nextTime = 0;
        // The lead-in keeps the clip's speed: with speed 1, clipStart 0 and timeline start 0, the
        // example gives source 0..1000 on timeline 0..1000.
        if (offsetTime > 0 && outPointTime + offsetTime < finishTime) {
            int clipStart = vobj.getClipStart();
            int clipEnd = (int) (clipStart + offsetTime * updateVideoObj.getSpeed());
            updateVideoObj.setClipRange(clipStart, clipEnd);
            nextTime = Math.min(offsetTime + outPointTime, finishTime);
            updateVideoObj.setTimeline(outPointTime, nextTime);

            out.add(updateVideoObj);
            if (source != null) {
                source.addBindedImageObjectInternal(updateVideoObj, scenePts);
            }
            lastPointTime = clipEnd;
            outPointTime = nextTime;
        }

        updateVideoObj = TimeEffectUtils.prepareVideoObject(vobj);
        // Continuing the example, slowDuration 1000 gives source 1000..2000 on timeline
        // 1000..3000, so the speed becomes 1000 / 2000 = 0.5. A zero timeline span makes the float
        // division yield Infinity or NaN rather than throw.
        int slowDuration = totalDuration / 2;
        int inPoint = (int) (slowDuration * vobj.getSpeed());
        inPoint = lastPointTime + inPoint;
        updateVideoObj.setClipRange(lastPointTime, inPoint);
        nextTime = Math.min(finishTime, offsetOut + duration);
        updateVideoObj.setTimeline(outPointTime, nextTime);
        updateVideoObj.setSpeed(
                (updateVideoObj.getClipEnd() - updateVideoObj.getClipStart() + 0f) /
                        (nextTime - outPointTime));//slow
        updateVideoObj.setAudioMuted(true);
        if (source != null) {
            source.addBindedImageObjectInternal(updateVideoObj, scenePts);
        }
        out.add(updateVideoObj);

        // The tail starts one more slowDuration of source past inPoint, which is 3000 in the
        // example, and runs on the timeline from 3000 to finishTime.
        int onePartDuration = (int) (slowDuration * vobj.getSpeed());
        int nextPointTime = inPoint + onePartDuration;

        updateVideoObj = TimeEffectUtils.prepareVideoObject(vobj);
        if (duration < delayedDuration) {
            updateVideoObj.setClipRange(nextPointTime, vobj.getClipEnd());
            updateVideoObj.setTimeline(nextTime, finishTime);
            updateVideoObj.setSpeed((updateVideoObj.getClipEnd() - updateVideoObj.getClipStart() + 0f) /
                    (updateVideoObj.getTimelineEnd() - updateVideoObj.getTimelineStart()));
            if (source != null) {
                source.addBindedImageObjectInternal(updateVideoObj, scenePts);
            }
            out.add(updateVideoObj);
        } else {
            // This prepared copy is released because it is never added to out.
            updateVideoObj.release();
        }

        return out;
    }
}
