/*
 * Turns key frames into timed segments. Each key frame runs from its own time to the next later
 * key frame, or to the clip end, and a lead-in segment fills the gap before the first key frame.
 */
package com.tradplus.ads;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.internal.catch__2;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyFrameBuilder {

    /**
     * Searches from cur onward for the first frame strictly later than atTime, so frames at the
     * same time are skipped. Returns null when none is later.
     */
    private static EffectKeyFrame findNextKeyFrame(List<EffectKeyFrame> keyFrameList, int cur, float atTime) {
        EffectKeyFrame keyFrame;
        int count = keyFrameList.size();
        for (int i = cur; i < count; i++) {
            keyFrame = keyFrameList.get(i);
            if (keyFrame.getAtTime() > atTime)
                return keyFrame;
        }
        return null;
    }

    /**
     * 根据关键帧数据构建各个片段
     *
     * @param keyFrameList 关键帧列表
     * @param duration     时间长度，秒
     */
    public static List<VisualM.for_> buildKeyFrames(int index, List<EffectKeyFrame> keyFrameList, float duration, catch__2 defaultFrame) {
        // Times are converted to milliseconds, and the list is read in time order. Example with
        // duration 5 s and frames at 1 s and 3 s: a lead-in from 0 to 1000 ms built from a copy of
        // the first frame, then 1000 to 3000, then 3000 to 5000, the last ending on a copy of the
        // second frame placed at the duration. index is passed to every build.
        List<VisualM.for_> keyFrames = new ArrayList<>();
        final int du = MiscUtils.s2ms(duration);
        EffectKeyFrame endKeyFrame;
        int startTime, endTime;
        VisualM.for_ mKeyframe;
        final int count = keyFrameList.size();
        EffectKeyFrame keyFrame;
        for (int i = 0; i < count; i++) {
            keyFrame = keyFrameList.get(i);
            startTime = MiscUtils.s2ms(keyFrame.getAtTime());

            if (startTime > 0 && i == 0) {
                endKeyFrame = new EffectKeyFrame(0f);
                endKeyFrame.resetValue(keyFrameList.get(0));
                mKeyframe = endKeyFrame.build(keyFrame, index);
                mKeyframe.b(0, startTime);
                keyFrames.add(mKeyframe);
            }
            // A frame at or past the duration produces no segment of its own, though a lead-in may
            // already have been added for it when it is first.
            if (startTime >= du) {
                continue;
            }
            endKeyFrame = null;
            if (i < count - 1) {
                endKeyFrame = findNextKeyFrame(keyFrameList, i + 1, keyFrame.getAtTime());
            }
            // The last frame, or one with no later frame after it, is held at its own values until
            // the clip end.
            if (endKeyFrame == null) {
                endKeyFrame = new EffectKeyFrame(duration);
                endKeyFrame.resetValue(keyFrame);
            }
            endTime = MiscUtils.s2ms(endKeyFrame.getAtTime());
            mKeyframe = keyFrame.build(endKeyFrame, index);
            mKeyframe.b(startTime, endTime);
            keyFrames.add(mKeyframe);
        }

        return keyFrames;
    }

}
