/*
 * Computes millisecond mix ranges for collage items. It either clamps a copy to the item's own
 * timeline length or splits an item into two adjacent pieces at an offset.
 */
package com.tradplus.ads;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import com.pelvovik.model.CollageInfo;

public class CollageTrimHelper {
    /**
     * Returns a copy whose mix range starts at start and is capped at the item's timeline length.
     * For example, a clip timed 2 s to 5 s (3000 ms) placed with start 1000 and end 6000 gets
     * [1000, 4000]. The passed item is not updated.
     */
    public CollageInfo updateMixRange(CollageInfo item, int start, int end) {
        int max = MiscUtils.s2ms(item.getMediaObject().getTimelineFrom());
        int min = MiscUtils.s2ms(item.getMediaObject().getTimelineTo());
        CollageInfo activation = new CollageInfo(item, true);
        activation.updateMixInfo(start, Math.min(end, start + (min - max)));
        return activation;
    }

    /**
     * 原对象保留 [起点, 起点+shift]，返回的副本为 [起点+shift, 终点]
     */
    public CollageInfo shiftMixStart(CollageInfo collageInfo, int shift) {
        int max = MiscUtils.s2ms(collageInfo.getMediaObject().getTimelineFrom());
        int min = MiscUtils.s2ms(collageInfo.getMediaObject().getTimelineTo());
        CollageInfo activation = null;
        activation = new CollageInfo(collageInfo, true);
        // The original keeps [from, from + shift]. With from 2000, to 5000 and shift 1000, it
        // becomes [2000, 3000].
        collageInfo.updateMixInfo(max, max + shift);
        //视频需同步调整截取起点
        if (null != activation.getMediaObject() && activation.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            MediaObject media = activation.getMediaObject();
            // For video, the copy's trim start moves forward by shift, converted to seconds, so
            // its footage continues where the first piece ends. The move is clamped to trimEnd and
            // skipped if it would reach it.
            float trimStart = Math.min(media.getTrimStart() + MiscUtils.ms2s(shift), media.getTrimEnd());
            if (trimStart < media.getTrimEnd()) {//不能超过本身截取的最大时长
                media.setTimeRange(trimStart, media.getTrimEnd());
            }
        }

        // The copy covers the remainder, here [3000, 5000].
        activation.updateMixInfo(max + shift, min);
        return activation;
    }


}
