/*
 * Splits a filter's keyframes into segments that cover the clip from its start to its duration.
 * Each segment is built from a keyframe toward the next later keyframe, and gaps at either end are
 * filled with synthetic keyframes carrying the base config.
 */
package com.tradplus.ads;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyFrameUtils {

    /**
     * Returns the first frame at or after index from whose time is strictly greater than time,
     * taken in list order rather than by earliest time, or null if there is none.
     */
    private static VisualFilterConfigKeyFrame findNextKeyFrame(List<VisualFilterConfigKeyFrame> keyFrames, int from, float time) {
        final int count = keyFrames.size();
        for (int i = from; i < count; i++) {
            final VisualFilterConfigKeyFrame frame = keyFrames.get(i);
            if (frame.getAtTime() > time) {
                return frame;
            }
        }

        return null;
    }

    public static List<VisualM.for_> buildFilterSegments(List<VisualFilterConfigKeyFrame> keyFrames, float duration, VisualFilterConfig config) {
        List<VisualM.for_> result = new ArrayList<>();
        final int totalDuration = MiscUtils.s2ms(duration);
        final int size = keyFrames.size();
        for (int i = 0; i < size; i++) {
            final VisualFilterConfigKeyFrame keyframe = keyFrames.get(i);
            final int frameTime = MiscUtils.s2ms(keyframe.getAtTime());

            if (frameTime > 0 && i == 0) {
                final VisualFilterConfigKeyFrame keyFrame0 = new VisualFilterConfigKeyFrame(config.getId());
                keyFrame0.setParam(config);
                final VisualM.for_ segment = keyFrame0.build(keyframe);
                segment.b(0, frameTime);
                result.add(segment);
            }
            // Frames at or past the total duration add nothing. For converted times t0 < t1 below
            // total T, segments span (0,t0), (t0,t1) and (t1,T), the last one toward a synthetic
            // frame placed at duration.
            if (frameTime < totalDuration) {
                VisualFilterConfigKeyFrame nextKeyFrame = null;
                if (i < size - 1) {
                    nextKeyFrame = findNextKeyFrame(keyFrames, i + 1, keyframe.getAtTime());
                }
                if (nextKeyFrame == null) {
                    nextKeyFrame = new VisualFilterConfigKeyFrame(config.getId());
                    nextKeyFrame.setParam(config);
                    nextKeyFrame.setAtTime(duration);
                }

                final int nextTime = MiscUtils.s2ms(nextKeyFrame.getAtTime());
                final VisualM.for_ segment = keyframe.build(nextKeyFrame);
                segment.b(frameTime, nextTime);
                result.add(segment);
            }
        }
        return result;
    }
}
