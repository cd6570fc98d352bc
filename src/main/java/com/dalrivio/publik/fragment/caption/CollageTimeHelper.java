/*
 * Splits a collage in two at a time offset, or builds a re-timed collage from an existing one.
 * Both operations derive millisecond ranges from the media object's timeline and apply them with
 * CollageInfo.updateMixInfo.
 */
package com.dalrivio.publik.fragment.caption;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import com.pelvovik.model.CollageInfo;

/**
 * 拼图时间相关
 *
 * @hide
 * 分割,时间重设
 */
public class CollageTimeHelper {

    /**
     * ms is an offset from the collage start. The new collage is constructed before info is
     * shortened; info then keeps start to start+ms and the new one gets start+ms to end. Example:
     * a 10000–16000 ms collage split at 2000 yields 10000–12000 and 12000–16000.
     */
    public CollageInfo splitAt(CollageInfo info, int ms) {
        MediaObject mc = info.getMediaObject();
        int start = MiscUtils.s2ms(mc.getTimelineFrom());
        int end = MiscUtils.s2ms(mc.getTimelineTo());
        CollageInfo newCollage = new CollageInfo(info, true); //新的

        int splitTime = start + ms;
        info.updateMixInfo(start, splitTime);

        // 修正修剪掉的时间
        if (newCollage.getMediaObject() != null &&
                newCollage.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            final MediaObject nMedia = newCollage.getMediaObject();
            float fSplitTime = MiscUtils.ms2s(ms);

            float trimBegin = Math.min(nMedia.getTrimStart() + fSplitTime, nMedia.getTrimEnd());
            // For video, the copy's trim start moves forward by ms2s(ms), but only when the result
            // stays below trim end; otherwise the copy's trim is left as it was.
            if (trimBegin < nMedia.getTrimEnd()) {
                nMedia.setTimeRange(trimBegin, nMedia.getTrimEnd());
            }
        }

        // 设置新的时间段
        newCollage.updateMixInfo(splitTime, end);

        return newCollage;
    }

    /**
     * duration is used as an end bound: the new range ends at the smaller of duration and start
     * plus the collage's length. Example: a 4000 ms collage with start 1000 and duration 3000
     * gives 1000–3000.
     */
    public CollageInfo trimTo(CollageInfo collageInfo, int start, int duration) {
        MediaObject mc = collageInfo.getMediaObject();
        final int cStart = MiscUtils.s2ms(mc.getTimelineFrom());
        final int cEnd = MiscUtils.s2ms(mc.getTimelineTo());

        // 初始区间, 要更改区间
        final CollageInfo newCollage = new CollageInfo(collageInfo, true);
        newCollage.updateMixInfo(start, Math.min(duration, cEnd - cStart + start));
        return newCollage;
    }

}
