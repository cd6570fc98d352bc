/*
 * Converts one audio track between template JSON and the editor's SoundInfo. That covers timeline
 * and trim times in seconds, fades, filter with pitch, denoise, volume, speed and its curve, beat
 * times, volume points, equalizer and caption TTS. readJson fills the fields, and getData turns
 * them into a cached SoundInfo, converting seconds to milliseconds and volume to a percentage.
 * setData copies the fields from an existing SoundInfo and keeps that object as the cache.
 * moveFile copies the audio file into a save folder and rewrites path. It needs the cache to be
 * set first, by either getData or setData.
 */
package com.pelvovik.model.template.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.pelvovik.model.equalizer.Equalizer;
import com.pelvovik.model.equalizer.EqualizerItem;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;
import com.dalrivio.camera.utils.UriPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐
 */
public class TemplateMusics implements BaseInfo<SoundInfo> {
    private static final String KEY_PATH = "path";
    private static final String KEY_HEAD_FADE_DURATION = "fadeInDuration";
    private static final String KEY_END_FADE_DURATION = "fadeOutDuration";
    private static final String KEY_DENOISE_LEVEL = "denoiseLevel";
    private static final String KEY_VOLUME = "volume";

    private static final String KEY_SPEED = "speed";
    private static final String KEY_SPEED_HOLD_PITCH = "speedHoldPitch";
    private static final String KEY_SPEED_CURVED = "curvedSpeedPointArray";
    private static final String KEY_VOLUME_LIST = "volumePointArray";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_TRIM_START = "trimTimeStart";
    private static final String KEY_TRIM_END = "trimTimeEnd";
    private static final String KEY_TIME_LIST = "time_list";
    private static final String KEY_EQ = "eq";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEVEL = "level";

    private static final String KEY_PITCH = "pitch";
    private static final String KEY_TIME_FACTOR = "timeFactor";
    private static final String KEY_AUDIO_FILTER_TYPE = "audioFilterType";
    private static final String KEY_FADE_IN = "isFadeInOut";

    private static final String KEY_CAPTION_IDENTIFIER = "captionIdentifier";
    private static final String KEY_CAPTION_TTS = "captionTTS";
    private static final String TAG = "TemplateMusics";
    /**
     * May hold a content Uri string or a file path. After a successful moveFile it becomes
     * htmlPath + "/" + the copied file's name.
     */
    public String path;
    public float headFadeDuration;
    public float endFadeDuration;
    /**
     * Position of the track on the timeline, in seconds.
     */
    public float timelineFrom, timelineTo;
    /**
     * Trim range inside the source audio, in seconds.
     */
    public float timeFrom, timeTo;
    public int denoiseLevel;
    public float volume;
    public float speed;
    public boolean holdPitch;

    public float pitch;
    public int audioFilterType;
    public boolean isFadeInOut;

    private int level;
    private String name;

    private Equalizer mEqualizer;
    private String identifier;
    /**
     * Beat times, written under time_list.
     */
    private ArrayList<Float> mTimeList = new ArrayList<>();
    private ArrayList<CurvedSpeed> speedCurvedList;
    private TemplateTTS mTTS;
    /**
     * Volume envelope points. Each one is stored with its time under the volume key and its factor
     * under the timeFactor key.
     */
    private List<Music.MixFactorPoint> mFactorList;
    /**
     * Set by getData or by setData. moveFile refuses to run while it is null.
     */
    private SoundInfo mSoundInfo;
    /**
     * moveFile sets this true before copying, and the copy's onError callback resets it to false.
     * As a result, a successful copy is not repeated, while a failed one can be retried.
     */
    private boolean mSuccess;
    /**
     * Id of the SoundInfo given to setData. updatePath matches against it.
     */
    public int id;

    public String getIdentifier() {
        return identifier;
    }

    /**
     * path, name, the flags and the integer fields are always written. Float values go through
     * putFinite, so NaN and infinite values are omitted. The speed curve and beat times are
     * written only when they are non-empty. TTS data is written only when mTTS.toJson reports
     * true.
     */
    private void json(JSONObject jsonObject) {
        try {
            jsonObject.put(KEY_PATH, path);
            jsonObject.put(KEY_NAME, name);
            jsonObject.put(KEY_FADE_IN, isFadeInOut);
            putFinite(jsonObject, KEY_TIME_LINE_FROM, timelineFrom);
            putFinite(jsonObject, KEY_TIME_LINE_TO, timelineTo);
            putFinite(jsonObject, KEY_TRIM_START, timeFrom);
            putFinite(jsonObject, KEY_TRIM_END, timeTo);
            jsonObject.put(KEY_DENOISE_LEVEL, denoiseLevel);

            jsonObject.put(KEY_VOLUME, volume);
            jsonObject.put(KEY_SPEED, speed);
            jsonObject.put(KEY_SPEED_HOLD_PITCH, holdPitch);

            if (speedCurvedList != null && speedCurvedList.size() > 0) {

                JSONArray jsonArray = new JSONArray();
                for (CurvedSpeed curvedSpeed : speedCurvedList) {
                    JSONObject jsonCurved = curvedSpeed.toJson();
                    jsonArray.put(jsonCurved);
                }
                jsonObject.put(KEY_SPEED_CURVED, jsonArray);
            }
            if (mTimeList != null && mTimeList.size() > 0) {
                JSONArray array = new JSONArray();
                for (Float a : mTimeList) {
                    array.put(a);
                }
                jsonObject.put(KEY_TIME_LIST, array);
                //添加节点
            }

            putFinite(jsonObject, KEY_PITCH, pitch);
            jsonObject.put(KEY_AUDIO_FILTER_TYPE, audioFilterType);
            putFinite(jsonObject, KEY_HEAD_FADE_DURATION, headFadeDuration);
            putFinite(jsonObject, KEY_END_FADE_DURATION, endFadeDuration);

            if (!TextUtils.isEmpty(identifier)) {
                jsonObject.put(KEY_CAPTION_IDENTIFIER, identifier);
            }
            if (mTTS != null) {
                JSONObject captionObject = new JSONObject();
                if (mTTS.toJson(captionObject))
                    jsonObject.put(KEY_CAPTION_TTS, captionObject);
            }
            // The time goes under the volume key and the factor under the timeFactor key. readJson
            // reads them back with the same pairing, so both sides must change together.
            if (mFactorList != null) {
                JSONArray jsonArray = new JSONArray();
                for (Music.MixFactorPoint a : mFactorList) {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put(KEY_VOLUME, a.time);
                    jsonObject1.put(KEY_TIME_FACTOR, a.factor);
                    jsonArray.put(jsonObject1);
                }
                jsonObject.put(KEY_VOLUME_LIST, jsonArray);
            }
            //添加均衡器
            if (mEqualizer != null) {
                JSONArray array = new JSONArray();
                EqualizerItem[] items = mEqualizer.getEq();
                for (EqualizerItem item : items) {
                    TemplateEqualizer equa = new TemplateEqualizer();
                    equa.setData(item);
                    array.put(equa.toJson());
                }
                jsonObject.put(KEY_EQ, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Keeps a NaN that readJson produced from a missing key out of the output. A read-then-write
     * round trip therefore leaves that key absent rather than writing NaN.
     */
    private static void putFinite(JSONObject object, String key, float value) throws JSONException {
        if (!Float.isNaN(value) && !Float.isInfinite(value))
            object.put(key, value);
    }

    @Override
    public ResultInfo moveFile(String oldPath, String savaPtah, String htmlPath) {
        //移动文件
        if (TextUtils.isEmpty(savaPtah) || mSoundInfo == null)
            return new ResultInfo(savaPtah + " or music is null");
        if (mSuccess) {
            return new ResultInfo();
        }
        mSuccess = true;
        File file = null;
        // A Uri string is resolved to a legacy file path when one is available. Otherwise the raw
        // string is used as a path.
        if (UriPathUtils.isUri(path)) {
            String string = UriPathUtils.getLegacyPath(null, Uri.parse(path));
            if (string != null)
                file = new File(string);
            else
                file = new File(path);
        } else {
            file = new File(path);
        }
        String name = file.getName();
        // A file name without a dot gets an empty suffix. The suffix keeps the dot,
        // e.g. "song.mp3" becomes the source path's hashCode() followed by ".mp3". Only the same
        // source path maps to the same target.
        int dot = name.lastIndexOf(".");
        String suffix = dot >= 0 ? name.substring(dot) : "";
        String newName = file.getAbsolutePath().hashCode() + suffix;
        File newfile = new File(savaPtah, newName);
        // The result check just after this call depends on onError having run by the time
        // syncCopyFile returns.
        FileUtils.syncCopyFile(file, newfile, new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int currentFrame, int totalFrames) {
                return false;
            }

            @Override
            public void onError() {
                mSuccess = false;
            }

        });
        if (!mSuccess) {
            return new ResultInfo(file.getAbsolutePath() + "  error");
        }

        // Only this field is rewritten. The path stored in the cached SoundInfo stays as it was.
        path = htmlPath + "/" + newName;
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        path = jsonObject.optString(KEY_PATH);
        name = jsonObject.optString(KEY_NAME);
        isFadeInOut = jsonObject.optBoolean(KEY_FADE_IN);
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        timeFrom = (float) jsonObject.optDouble(KEY_TRIM_START);
        timeTo = (float) jsonObject.optDouble(KEY_TRIM_END);
        denoiseLevel = jsonObject.optInt(KEY_DENOISE_LEVEL);

        volume = (float) jsonObject.optDouble(KEY_VOLUME, 1);
        speed = (float) jsonObject.optDouble(KEY_SPEED, 1);
        holdPitch = jsonObject.optBoolean(KEY_SPEED_HOLD_PITCH, true);
        speedCurvedList = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(KEY_SPEED_CURVED);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                CurvedSpeed speed1 = new CurvedSpeed();
                // A curve point whose readJson fails is dropped.
                if (speed1.readJson(object))
                    speedCurvedList.add(speed1);
            }
        }

        pitch = (float) jsonObject.optDouble(KEY_PITCH);
        audioFilterType = jsonObject.optInt(KEY_AUDIO_FILTER_TYPE);
        headFadeDuration = (float) jsonObject.optDouble(KEY_HEAD_FADE_DURATION);
        endFadeDuration = (float) jsonObject.optDouble(KEY_END_FADE_DURATION);

        identifier = jsonObject.optString(KEY_CAPTION_IDENTIFIER);
        JSONObject obj = jsonObject.optJSONObject(KEY_CAPTION_TTS);
        if (obj != null) {
            mTTS = new TemplateTTS();
            mTTS.readJson(obj);
        }
        //均衡器
        JSONArray eqArray = jsonObject.optJSONArray(KEY_EQ);
        if (eqArray != null) {
            // A band that fails to read leaves a null at its index. This keeps the items array the
            // same length as the JSON array.
            mEqualizer = new Equalizer(1);
            EqualizerItem[] items = new EqualizerItem[eqArray.length()];
            for (int i = 0; i < eqArray.length(); i++) {
                JSONObject object = eqArray.optJSONObject(i);
                TemplateEqualizer equa = new TemplateEqualizer();
                if (equa.readJson(object))
                    items[i] = equa.getData(path);
            }
            mEqualizer.setEq(items);
        }
        mTimeList = new ArrayList<>();
        JSONArray times = jsonObject.optJSONArray(KEY_TIME_LIST);
        if (times != null) {
            for (int i = 0; i < times.length(); i++) {
                double b = times.optDouble(i);
                mTimeList.add((float) b);
            }
        }
        level = jsonObject.optInt(KEY_LEVEL);

        JSONArray jsonArray = jsonObject.optJSONArray(KEY_VOLUME_LIST);
        if (jsonArray != null) {
            mFactorList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                // The time is truncated to an int, so 1500.9 becomes 1500.
                int time = (int) jsonObject1.optDouble(KEY_VOLUME);
                float factor = (float) jsonObject1.optDouble(KEY_TIME_FACTOR);
                mFactorList.add(new Music.MixFactorPoint(factor, time));
            }
        }
        return true;
    }

    /**
     * Unlike toJson, this writes level and writes the fields even when path is empty.
     */
    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_LEVEL, level);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        json(jsonObject);
        return jsonObject;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        if (TextUtils.isEmpty(path))
            return jsonObject;

        json(jsonObject);
        return jsonObject;
    }

    /**
     * Succeeds only for the SoundInfo whose id setData recorded. It copies that object's path into
     * this template.
     */
    public boolean updatePath(SoundInfo info) {
        if (info == null || info.getId() != id) {
            return false;
        }
        path = info.getPath();
        return true;
    }

    @Override
    public SoundInfo getData(String pathRoot) {
        if (mSoundInfo == null && !TextUtils.isEmpty(path) && timelineTo - timelineFrom > 0) {
            String path = TemplateUtils.getPath(pathRoot, this.path);
            mSoundInfo = new SoundInfo();
            mSoundInfo.setId(TimeUtils.nextId());
            mSoundInfo.setPath(path);
            //淡入淡出
            mSoundInfo.setAudioFadeIn(headFadeDuration);
            mSoundInfo.setAudioFadeOut(endFadeDuration);
            //滤音
            mSoundInfo.setMusicFilterType(MusicFilterType.valueOf(TemplateUtils.getAudioFilterType(audioFilterType)), pitch);
            //降噪
            mSoundInfo.setMusicNsLevel(denoiseLevel);
            //音量
            mSoundInfo.setMixFactor((int) (volume * 100));
            //变速
            mSoundInfo.setSpeed(speed, holdPitch);

            if (speedCurvedList != null && speedCurvedList.size() > 0) {
                ArrayList<SpeedCurveInfo> sList = new ArrayList<>();
                for (CurvedSpeed curved : speedCurvedList) {
                    SpeedCurvePoint speed = curved.getData(pathRoot);
                    // Curve points whose getData returns null are skipped.
                    if (speed != null)
                        sList.add(new SpeedCurveInfo(speed.timeFactor, speed.speed));
                }
                CurveInfo curveInfo = new CurveInfo(1, "file:///android_asset/speed/customize.png", -1, sList);
                mSoundInfo.setCurveInfo(curveInfo);
            }

            mSoundInfo.setTrimTime(TimeUtils.s2ms(timeFrom), TimeUtils.s2ms(timeTo));
            mSoundInfo.setLineTime(TimeUtils.s2ms(timelineFrom), TimeUtils.s2ms(timelineTo));


            //字幕
            mSoundInfo.setIdentifier(identifier);
            if (mTTS != null)
                mSoundInfo.updateTTS(mTTS.getTTSItem());

            mSoundInfo.setEqualizer(mEqualizer);
            mSoundInfo.setTimeList(mTimeList, null, 1);
            mSoundInfo.setMixFactorPoints(mFactorList);
            mSoundInfo.setLevel(level);
            // The stored name replaces the default only when it is non-empty.
            if (!TextUtils.isEmpty(name))
                mSoundInfo.setName(name);
        }
        return mSoundInfo;
    }

    @Override
    public boolean setData(SoundInfo soundInfo) {
        if (soundInfo == null)
            return false;
        Music music = soundInfo.getMusic();
        if (music == null)
            return false;

        mSoundInfo = soundInfo;
        mTTS = new TemplateTTS(mSoundInfo.getTTSItem());
        path = mSoundInfo.getPath();
        headFadeDuration = mSoundInfo.getAudioFadeIn();
        endFadeDuration = mSoundInfo.getAudioFadeOut();

        pitch = mSoundInfo.getPitch();
        audioFilterType = TemplateUtils.getAudioIndex(mSoundInfo.getMusicFilterType());
        denoiseLevel = mSoundInfo.getMusicNsLevel();
        volume = mSoundInfo.getMixFactor() * 1f / 100;
        speed = mSoundInfo.getSpeed();
        holdPitch = mSoundInfo.isHoldPitch();

        List<SpeedCurvePoint> list = music.getSpeedCurvePoints();
        // With no curve points the earlier speedCurvedList is kept rather than cleared.
        if (list != null && list.size() > 0) {
            speedCurvedList = new ArrayList<>();
            for (SpeedCurvePoint point : list) {
                CurvedSpeed speed = new CurvedSpeed();
                speed.setData(point);
                speedCurvedList.add(speed);
            }
        }
        timeFrom = TimeUtils.ms2s(mSoundInfo.getTrimStart());
        timeTo = TimeUtils.ms2s(mSoundInfo.getTrimEnd());
        timelineFrom = TimeUtils.ms2s(mSoundInfo.getStart());
        timelineTo = TimeUtils.ms2s(mSoundInfo.getEnd());

        mEqualizer = mSoundInfo.getEqualizer();
        // The caption identifier is "subtitle_" plus the SoundInfo id, and only when TTS is
        // enabled; otherwise it is null.
        if (mTTS.isEnable())
            identifier = "subtitle_" + (mSoundInfo.getId());
        else
            identifier = null;
        id = mSoundInfo.getId();

        mTimeList = mSoundInfo.getBeatList();
        mFactorList = mSoundInfo.getMixFactorPoints();
        name = mSoundInfo.getName();
        level = mSoundInfo.getLevel();
        return true;
    }
}
