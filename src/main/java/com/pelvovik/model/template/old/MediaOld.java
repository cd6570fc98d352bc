/*
 * Holds the first media entry of a template's medias array and turns it into a MediaObject.
 * readInfo fills the public fields from that entry. On its first call, getData builds a
 * MediaObject with the joined path and the trim and timeline ranges, then caches it. Unlike the
 * audio entry, the float times are passed to MediaObject without conversion.
 */
package com.pelvovik.model.template.old;

import com.pelvovik.utils.StoragePaths;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaOld {
    private static final String KEY_MEDIA = "medias";// 原素材信息

    private static final String KEY_TYPE = "type";

    private static final String KEY_HEIGHT = "height";// 视频高度
    private static final String KEY_WIDTH = "width";// 视频宽度
    private static final String KEY_FPS = "fps";// 视频帧数

    private static final String KEY_DURATION = "duration";
    private static final String KEY_BIT_RATE = "bitRate";
    private static final String KEY_PATH = "path";
    private static final String KEY_TIMELINE_FROM = "timelineFrom";
    private static final String KEY_TIMELINE_TO = "timelineTo";
    private static final String KEY_TRIM_IN = "trimIn";
    private static final String KEY_TRIM_OUT = "trimOut";
    public String path; // 素材路径
    public int type;// 素材类型
    /* 音频位率 */
    public float bitRate;
    /* 视频帧数 */
    public float fps;
    /* 显示开始时间 */
    public float timelineFrom;
    /* 显示结束时间 */
    public float timelineTo;
    /* 裁剪开始时间 */
    public float trimIn;
    /* 裁剪结束时间 */
    public float trimOut;
    /* 持续时间 */
    public float duration;
    public int width;
    public int height;
    private MediaObject mMediaObject;

    // 获取MediaObject
    public MediaObject getData(String startTimeStr) {
        // A thrown InvalidArgumentException is only printed. If the constructor threw, null is
        // returned and the next call tries again. If a range setter threw, the partly set object
        // stays cached.
        if (mMediaObject == null) {
            String str = StoragePaths.joinPath(startTimeStr, path);
            try {
                mMediaObject = new MediaObject(str);
                mMediaObject.setTimeRange(trimIn, trimOut);
                mMediaObject.setTimelineRange(timelineFrom, timelineTo);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        return mMediaObject;
    }

    /**
     * Reads only element 0 of medias and ignores any other entries. Returns true whenever
     * mediaInfo is non-null, even when medias is absent and nothing was read.
     */
    public boolean readInfo(JSONObject mediaInfo) {
        if (null == mediaInfo)
            return false;

        JSONArray medias = mediaInfo.optJSONArray(KEY_MEDIA);
        if (medias != null) {
            JSONObject media = medias.optJSONObject(0);
            // an empty list or a non-object first entry leaves the fields unset
            if (media != null) {
                path = media.optString(KEY_PATH);
                type = media.optInt(KEY_TYPE);
                bitRate = (float) media.optDouble(KEY_BIT_RATE);
                // Only fps has an explicit default of 0, so a missing fps reads as 0 while the
                // other missing float keys read as NaN.
                fps = (float) media.optDouble(KEY_FPS, 0);
                duration = (float) media.optDouble(KEY_DURATION);
                timelineFrom = (float) media.optDouble(KEY_TIMELINE_FROM);
                timelineTo = (float) media.optDouble(KEY_TIMELINE_TO);
                trimIn = (float) media.optDouble(KEY_TRIM_IN);
                trimOut = (float) media.optDouble(KEY_TRIM_OUT);
                width = media.optInt(KEY_WIDTH);
                height = media.optInt(KEY_HEIGHT);
            }
        }
        return true;
    }


}
