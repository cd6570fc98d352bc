/*
 * Holds one audio entry read from a flat JSON object and turns it into a SoundInfo. readInfo must
 * run first to fill the public fields. On its first call, getData then builds a SoundInfo from the
 * path, trim and timeline values and caches it.
 */
package com.pelvovik.model.template.old;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;

import org.json.JSONObject;

public class AudioOld {
    private static final String KEY_DURATION = "duration";
    private static final String KEY_BIT_RATE = "bitRate";
    private static final String KEY_SAMPLE_RATE = "sampleRate";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_PATH = "path";
    private static final String KEY_TIMELINE_FROM = "timelineFrom";
    private static final String KEY_TIMELINE_TO = "timelineTo";
    private static final String KEY_TRIM_IN = "trimIn";
    private static final String KEY_TRIM_OUT = "trimOut";

    /**
     * Builds the SoundInfo only once: the path is joined under startTimeStr, and the four times
     * pass through TimeUtils.toMillis. Later calls return the cached object, so a different
     * startTimeStr, or fields changed by a later readInfo, have no effect.
     */
    public SoundInfo getData(String startTimeStr) {
        if (mSoundInfo == null) {
            String str = StoragePaths.joinPath(startTimeStr, path);
            mSoundInfo = new SoundInfo();
            mSoundInfo.setPath(str);
            mSoundInfo.setTrimTime(TimeUtils.toMillis(trimIn),
                    TimeUtils.toMillis(trimOut));
            mSoundInfo.setLineTime(TimeUtils.toMillis(timelineFrom),
                    TimeUtils.toMillis(timelineTo));
        }
        return mSoundInfo;
    }

    private SoundInfo mSoundInfo;
    public String path; // 素材路径
    /* 音频位率 */
    public float bitRate;
    /* 采样率 */
    public int sampleRate;
    /* 声道 */
    public int channel;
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

    /**
     * Returns false only for a null object. Missing numeric keys leave NaN in the float fields
     * (org.json optDouble) and 0 in the int fields.
     */
    public boolean readInfo(JSONObject mediaInfo) {
        if (null == mediaInfo)
            return false;

        path = mediaInfo.optString(KEY_PATH);
        bitRate = (float) mediaInfo.optDouble(KEY_BIT_RATE);
        sampleRate = mediaInfo.optInt(KEY_SAMPLE_RATE);
        channel = mediaInfo.optInt(KEY_CHANNEL);
        timelineFrom = (float) mediaInfo.optDouble(KEY_TIMELINE_FROM);
        timelineTo = (float) mediaInfo.optDouble(KEY_TIMELINE_TO);
        trimIn = (float) mediaInfo.optDouble(KEY_TRIM_IN);
        trimOut = (float) mediaInfo.optDouble(KEY_TRIM_OUT);
        duration = (float) mediaInfo.optDouble(KEY_DURATION);
        return true;
    }
}
