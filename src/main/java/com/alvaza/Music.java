/*
 * Holds the settings of one piece of music in an edit: the trimmed range within the source, its
 * place on the timeline, mix volume (fixed or per moment), constant speed or a speed curve, fades,
 * a filter with pitch, echo and reverb, a noise-suppression level and channel choice. Most setters
 * store the value and, when an AudioObject has been attached through setAudioObject, push it there
 * at once, converting seconds to whole milliseconds. Duration comes from the trim range, the
 * intrinsic duration and the speed, with a cached value for speed curves kept current by
 * updateSpeedCurveData. The class is Parcelable, using a tagged, versioned layout that the Parcel
 * constructor reads back.
 */
package com.alvaza;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.render.MusicFilterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 音乐时间控制类
 */
public class Music implements Parcelable {
    boolean original;
    /**
     * transient and never written to the parcel, so unparcelled and copied instances start
     * detached, and setters only update fields until setAudioObject is called.
     */
    private transient AudioObject mAudioObject;
    /**
     * Trim bounds are seconds within the source; 0 and 0 together mean untrimmed.
     */
    private float mTrimStart = 0.0f;
    private float mTrimEnd = 0.0f;
    private float mLineStart = 0.0f;
    private float mLineEnd = 0.0f;
    /**
     * 0 to 100; 100 is the default.
     */
    private int mMixFactor = 100;
    private float mSpeed = 1.0f;
    private boolean mSpeedHoldPitch = false;
    private float mFadeIn = 0.0f;
    private float mFadeOut = 0.0f;
    private float mIntrinsicDuration = 0.0f;
    private MusicFilterType mMusicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    /**
     * Only setMusicFilter with MUSIC_FILTER_CUSTOM changes this, clamping it to [0, 1].
     */
    private float mPitch = 0.5f;
    private MusicFilterType.MusicReverbOption[] mEchoParam;
    private MusicFilterType.MusicReverbOption[] mReverbParam;
    private String musicPath;
    private List<SpeedCurvePoint> mSpeedCurvePoints;
    /**
     * Cached length in seconds of the trimmed music under mSpeedCurvePoints; 0 when there is no
     * curve.
     */
    private float mDurationCurveSpeed;

    /**
     * Values for selectChannel; the default mChannelSelected of 0 equals MUSIC_CHANNEL_ALL.
     */
    public static final int MUSIC_CHANNEL_ALL = 0;
    private int mChannelSelected;
    public static final int MUSIC_CHANNEL_RIGHT = 2;
    public static final int MUSIC_CHANNEL_LEFT = 1;
    private int mChannelPlacement;
    /**
     * 0 to 4, enforced by setMusicNsLevel.
     */
    private byte mMusicNsLevel;
    /**
     * Mix volume of the music at moments of its timeline; null when it keeps one volume.
     */
    private List<MixFactorPoint> mMixFactorPoints;

    /**
     * The tag is written first in every parcel, so the reader can tell this layout from one that
     * starts directly with musicPath; PARCEL_VER follows it.
     */
    private static final String VER_TAG = "190514Music";
    private static final int PARCEL_VER = 6;

    public Music() {
    }

    /**
     * The music's mix volume (factor, as setMixFactor) from a moment of its timeline (time, in
     * seconds from the music's timeline start).
     */
    public static class MixFactorPoint {
        public final float time;
        public final int factor;

        public MixFactorPoint(float time, int factor) {
            this.time = time;
            this.factor = factor;
        }
    }

    public List<MixFactorPoint> getMixFactorPoints() {
        return mMixFactorPoints;
    }

    /**
     * The list is kept as given; null returns to one volume for the whole music.
     */
    public Music setMixFactorPoints(List<MixFactorPoint> points) {
        mMixFactorPoints = points;
        return this;
    }

    protected Music(Parcel in) {
        // Remembered so the read can be rewound when the tag is absent.
        int startPosition = in.dataPosition();
        String verTag = in.readString();
        // Version blocks are read newest first, matching writeToParcel. Each block whose number is
        // at or below the stored version is read in turn. A version-4 parcel therefore skips the
        // blocks for 5 and 6 and starts at the noise level.
        if (VER_TAG.equals(verTag)) {
            int verNo = in.readInt();
            if (verNo >= 6) {
                int count = in.readInt();
                // A count of -1 stands for a null list; 0 gives an empty list.
                if (count >= 0) {
                    mMixFactorPoints = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        mMixFactorPoints.add(new MixFactorPoint(in.readFloat(), in.readInt()));
                    }
                }
            }
            if (verNo >= 5) {
                mSpeedHoldPitch = (in.readInt() == 1);
                mSpeedCurvePoints = new ArrayList<>();
                in.readTypedList(mSpeedCurvePoints, SpeedCurvePoint.CREATOR);
                mDurationCurveSpeed = in.readFloat();
            }

            if (verNo >= 4) {
                mMusicNsLevel = in.readByte();
            }

            if (verNo >= 3) {
                mChannelSelected = in.readInt();
                mChannelPlacement = in.readInt();
            }

            if (verNo >= 2) {
                // readParcelableArray returns Parcelable[], so Arrays.copyOf with the target class
                // builds a MusicReverbOption[] where a plain cast would fail at runtime; null
                // stays null.
                Parcelable[] temps = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (temps != null) {
                    this.mEchoParam = Arrays.copyOf(temps, temps.length, MusicFilterType.MusicReverbOption[].class);
                }

                temps = in.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (temps != null) {
                    this.mReverbParam = Arrays.copyOf(temps, temps.length, MusicFilterType.MusicReverbOption[].class);
                }
            }

            if (verNo >= 1) {
                mPitch = in.readFloat();
            }
        } else {
            // Without the tag the parcel holds only the base fields, so the position returns to
            // where the string read began and that string is read again as musicPath.
            in.setDataPosition(startPosition);
        }
        musicPath = in.readString();
        mTrimStart = in.readFloat();
        mTrimEnd = in.readFloat();
        mLineStart = in.readFloat();
        mLineEnd = in.readFloat();
        mMixFactor = in.readInt();
        mSpeed = in.readFloat();
        mFadeIn = in.readFloat();
        mFadeOut = in.readFloat();
        mIntrinsicDuration = in.readFloat();
        // -1 restores a null filter; any other value is an ordinal into MusicFilterType.values().
        int musicFilterType = in.readInt();
        mMusicFilterType = musicFilterType == -1 ? null : MusicFilterType
                .values()[musicFilterType];
    }

    /**
     * 构造音乐对象
     *
     * @param path Music 音乐路径
     */
    Music(String path) {
        // The queried value is divided by 1000 in float arithmetic, so 183500 becomes 183.5
        // seconds.
        mIntrinsicDuration =
                (float) EnhanceVideoEditor.queryMediaInfo(path, null, null)
                        / 1000;
        musicPath = path;
    }

    /**
     * 根据自定义指定音乐时长构造
     *
     * @param customdurationMs 自定义时长（单位s）
     */
    Music(String path, float customdurationMs) {
        // Stored as given, with no conversion.
        mIntrinsicDuration = customdurationMs;
        musicPath = path;
    }

    /**
     * 设置音乐是否重复。
     * 未设置裁剪范围时，裁剪结束时间设为音乐本身时长
     *
     * @param repeat true:重复
     */

    public void setEnableRepeat(boolean repeat) {
        // Acts only when repeat is true and the trim is still 0 to 0. The end becomes the
        // intrinsic duration (0..0 on a 30.0 s source becomes 0..30.0) and the curve duration is
        // recomputed; the AudioObject is not told. false does nothing.
        if (repeat) {
            if (mTrimStart == mTrimEnd && mTrimStart == 0) {
                mTrimEnd = mIntrinsicDuration;
                updateSpeedCurveData();
            }
        }
    }

    /**
     * get MusicFilterType,use{@link MusicFilterType}.
     */
    public MusicFilterType getMusicFilter() {
        return mMusicFilterType;
    }


    /**
     * Set MusicFilterType
     * <p>
     * 参考{@link Music#setMusicFilter(MusicFilterType, float, MusicFilterType.MusicReverbOption[], MusicFilterType.MusicReverbOption[])}
     */
    public Music setMusicFilter(MusicFilterType filter) {
        // Delegates with pitch 0 and no echo or reverb, which only matter for MUSIC_FILTER_CUSTOM.
        return setMusicFilter(filter, 0f);
    }

    /**
     * Set MusicFilterType. if filter not {@link MusicFilterType#MUSIC_FILTER_CUSTOM}
     * pitch echoParam reverbParam auto discord,no effort!
     * <p>
     * 参考{@link Music#setMusicFilter(MusicFilterType, float, MusicFilterType.MusicReverbOption[], MusicFilterType.MusicReverbOption[])}
     */
    public Music setMusicFilter(MusicFilterType filter, float pitchValue) {
        return setMusicFilter(filter, pitchValue, null, null);
    }

    /**
     * Set MusicFilterType. if filter not {@link MusicFilterType#MUSIC_FILTER_CUSTOM}
     * pitch echoParam reverbParam auto discord,no effort!
     */
    public Music setMusicFilter(
            MusicFilterType filter,
            float pitchValue,
            MusicFilterType.MusicReverbOption[] echoParam,
            MusicFilterType.MusicReverbOption[] reverbParam) {
        // null means MUSIC_FILTER_NORMAL. Only the custom type replaces pitch, echo and reverb and
        // builds a curve. Any other type keeps the stored values and sends the AudioObject its
        // ordinal with a null curve.
        mMusicFilterType = filter == null ? MusicFilterType.MUSIC_FILTER_NORMAL : filter;
        AudioObject.Curve curve = null;
        if (mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            // Clamp: 1.4 becomes 1.0 and -0.2 becomes 0.0.
            mPitch = Math.min(1.0f, Math.max(0.0f, pitchValue));
            mEchoParam = echoParam;
            mReverbParam = reverbParam;
            curve = MusicFilterUtils.createCurve(mPitch, mEchoParam,
                    mReverbParam);
        }
        if (mAudioObject != null) {
            mAudioObject.setCurve(mMusicFilterType.ordinal(), curve);
        }
        return this;
    }

    /**
     * get Pitch
     *
     * @category MusicFilterType.MUSIC_FILTER_CUSTOM
     */
    public float getPitch() {
        return mPitch;
    }

    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return mEchoParam;
    }

    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return mReverbParam;
    }

    /**
     * set background music noise reduction level
     *
     * @param level 默认为0,范围：0〜4
     */
    public boolean setMusicNsLevel(int level) {
        // 0 to 4 inclusive is accepted and forwarded as the curve type; anything else returns
        // false and leaves the level unchanged.
        if (level >= 0 && level <= 4) {
            mMusicNsLevel = (byte) level;
            if (mAudioObject != null) {
                mAudioObject.setCurveType(mMusicNsLevel);
            }
            return true;
        }
        return false;
    }

    /**
     * get background Music noise reduction level [0-4]
     */
    public int getMusicNsLevel() {
        return mMusicNsLevel;
    }

    /**
     * 设置音乐裁剪范围(相对于Music的起始时间)，若start/end=0，表示从music的头部开始裁剪
     *
     * @param start 单位：秒
     * @param end   单位：秒
     */
    public void setTimeRange(float start, float end) {
        mTrimStart = start;
        mTrimEnd = end;
        // Recomputed before the AudioObject is updated, because the curve duration depends on the
        // trim.
        updateSpeedCurveData();
        if (mAudioObject != null) {
            // Seconds become whole milliseconds by truncation: 2.5 gives 2500 and 12.3456 gives
            // 12345.
            mAudioObject.setClipRange((int) (mTrimStart * 1000),
                    (int) (mTrimEnd * 1000));
        }
    }

    /**
     * 获取音乐开始时间
     *
     * @return 时间 时间单位 秒
     */
    public float getTrimStart() {
        return mTrimStart;
    }

    /**
     * 获取音乐范围截取结束时间
     *
     * @return 时间
     */
    public float getTrimEnd() {
        return mTrimEnd;
    }

    /**
     * 设置混音系数。
     *
     * @param factor 0--100
     */
    public void setMixFactor(int factor) {
        mMixFactor = factor;
        if (mAudioObject != null) {
            mAudioObject.setFactor(factor);
        }
    }

    /**
     * 获取混音系数；
     */

    public int getMixFactor() {
        // While attached, the AudioObject's factor is reported rather than mMixFactor.
        if (mAudioObject != null) {
            return mAudioObject.getFactor();
        }
        return mMixFactor;
    }

    /**
     * 设置Music在时间轴上的范围
     *
     * @param start 单位：秒
     * @param end   单位：秒
     */
    public void setTimelineRange(float start, float end) {
        // Stored only; this method does not forward it to the AudioObject.
        mLineStart = start;
        mLineEnd = end;
    }

    /**
     * 获取音乐结束时间
     *
     * @return 秒
     */
    public float getTimelineEnd() {
        return mLineEnd;
    }

    /**
     * 获取音乐插入时间
     *
     * @return 秒
     */
    public float getTimelineStart() {
        return mLineStart;
    }

    public String getMusicPath() {
        return musicPath;
    }

    /**
     * 设置音乐播放速度
     * 参考{@code setSpeed(float speed, boolean withPitch)}
     */
    public void setSpeed(float speed) {
        setSpeed(speed, false);
    }

    /**
     * 设置音乐播放速度
     *
     * @param speed          速度
     * @param withSpeedCurve 是否保持音调
     */
    public void setSpeed(float speed, boolean withSpeedCurve) {
        // A constant speed discards any speed curve and its cached duration, so getDuration then
        // divides the trimmed span by this speed.
        mSpeed = speed;
        mSpeedHoldPitch = withSpeedCurve;
        mSpeedCurvePoints = null;
        mDurationCurveSpeed = 0;

        if (mAudioObject != null) {
            mAudioObject.setSpeed(mSpeed, withSpeedCurve);
        }
    }

    /**
     * 获取音乐播放速度
     *
     * @return 速度值
     */
    public float getSpeed() {
        return mSpeed;
    }

    /**
     * 获取保持音调设置
     *
     * @return 是否保持音调
     */

    public boolean getSpeedHoldPitch() {
        return mSpeedHoldPitch;
    }

    /**
     * 设置音乐速度曲线数据
     */
    public Music setSpeed(List<SpeedCurvePoint> data) {

        // null or an empty list clears the curve, zeroes the cached duration and sends the
        // AudioObject a null curve.
        if (data == null || data.size() <= 0) {
            mSpeedCurvePoints = null;
            updateSpeedCurveData();

            if (mAudioObject != null) {
                mAudioObject.setSpeedCurve(mSpeedCurvePoints);
            }

            return this;
        }

        for (SpeedCurvePoint nod : data) {
            // A single point with timeFactor outside [0, 1] drops the whole curve and returns
            // without notifying the AudioObject. Because the list is then null, getDuration falls
            // back to trim and speed.
            if (nod.timeFactor < 0 || nod.timeFactor > 1) {
                mSpeedCurvePoints = null;
                return this;
            }

        }

        // Copied so later changes to the caller's list do not alter the stored curve.
        mSpeedCurvePoints = new ArrayList<>(data);
        updateSpeedCurveData();

        if (mAudioObject != null) {
            mAudioObject.setSpeedCurve(mSpeedCurvePoints);
        }

        return this;
    }

    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        // Always returns a new list, empty when there is no curve, never null.
        if (mSpeedCurvePoints != null) {
            return new ArrayList<>(mSpeedCurvePoints);
        }

        return new ArrayList<>();
    }

    /**
     * 获取没有速度参数影响的时长
     */
    private float getDurationNoneSpeed() {
        float duration = mTrimEnd - mTrimStart;
        // A NaN or non-positive span, such as the untrimmed 0..0, falls back to the intrinsic
        // duration; a trim of 2..8 gives 6.
        if (Float.isNaN(duration) || duration <= 0) {
            duration = getIntrinsicDuration();
        }

        return duration;
    }

    /**
     * 获取音乐裁剪时长(设置裁剪时长、速度参数后的音乐时长)
     *
     * @return 时长 秒
     */
    public float getDuration() {
        // A curve takes precedence over mSpeed. Otherwise, for example, 6 s of trimmed music at
        // speed 2 lasts 3 s.
        if (mSpeedCurvePoints != null && mSpeedCurvePoints.size() > 0) {
            return mDurationCurveSpeed;
        }

        return getDurationNoneSpeed() / mSpeed;
    }

    /**
     * 获取音乐本身时长
     *
     * @return 时长 秒
     */
    public float getIntrinsicDuration() {
        return mIntrinsicDuration;
    }

    /**
     * 设置音乐淡入淡出
     *
     * @param inTime  淡入时间 秒
     * @param outTime 淡出时间 秒
     */
    public void setFadeInOut(float inTime, float outTime) {
        mFadeIn = inTime;
        mFadeOut = outTime;
        if (mAudioObject != null) {
            // Fades are sent in whole milliseconds, truncated as in setTimeRange.
            mAudioObject.setOffset((int) (inTime * 1000),
                    (int) (outTime * 1000));
        }
    }

    /**
     * 获取淡入时间
     *
     * @return 淡入时间 秒
     */
    public float getFadeInTime() {
        return mFadeIn;
    }

    /**
     * 获取淡出时间
     *
     * @return 淡出时间 秒
     */
    public float getFadeOutTime() {
        return mFadeOut;
    }

    public Music selectChannel(int channel) {
        // Channel selection and placement are only stored, parcelled and copied; they are not
        // forwarded to the AudioObject here.
        mChannelSelected = channel;
        return this;
    }

    public int getChannelSelected() {
        return mChannelSelected;
    }

    public Music setChannelPlacement(int position) {
        mChannelPlacement = position;
        return this;
    }

    public int getChannelPlacement() {
        return mChannelPlacement;
    }

    void setAudioObject(AudioObject audioObject) {
        mAudioObject = audioObject;
    }

    protected AudioObject getAudio() {
        return mAudioObject;
    }


    /**
     * 拷贝Music参数信息,不包含和AudioObject相关信息。
     */
    public Music copy() {
        // new Music(path) queries the media again for the intrinsic duration rather than copying
        // it. Echo and reverb arrays are shared with this instance; mix points go into a new list
        // whose immutable points are shared.
        Music music = new Music(musicPath);
        music.mTrimStart = mTrimStart;
        music.mTrimEnd = mTrimEnd;
        music.mLineStart = mLineStart;
        music.mLineEnd = mLineEnd;
        music.mMixFactor = mMixFactor;
        music.mSpeed = mSpeed;
        music.mFadeIn = mFadeIn;
        music.mFadeOut = mFadeOut;
        music.mMusicFilterType = mMusicFilterType;
        music.mPitch = mPitch;
        music.mEchoParam = mEchoParam;
        music.mReverbParam = mReverbParam;
        music.mChannelSelected = mChannelSelected;
        music.mChannelPlacement = mChannelPlacement;
        if (mMixFactorPoints != null) {
            music.mMixFactorPoints = new ArrayList<>(mMixFactorPoints);
        }
        return music;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must mirror the Parcel constructor exactly: tag, version, newest blocks first,
        // then the base fields. A new field needs a new version block here and a matching branch
        // in the reader.
        dest.writeString(VER_TAG);
        dest.writeInt(PARCEL_VER);// V6
        // -1 marks a null list, which is read back as null.
        dest.writeInt(mMixFactorPoints == null ? -1 : mMixFactorPoints.size());
        if (mMixFactorPoints != null) {
            for (MixFactorPoint point : mMixFactorPoints) {
                dest.writeFloat(point.time);
                dest.writeInt(point.factor);
            }
        }
        dest.writeInt(mSpeedHoldPitch ? 1 : 0);
        dest.writeTypedList(mSpeedCurvePoints);
        dest.writeFloat(mDurationCurveSpeed);

        dest.writeByte(mMusicNsLevel);

        dest.writeInt(mChannelSelected);
        dest.writeInt(mChannelPlacement);

        dest.writeParcelableArray(mEchoParam, flags);
        dest.writeParcelableArray(mReverbParam, flags);
        dest.writeFloat(mPitch);

        dest.writeString(musicPath);
        dest.writeFloat(this.mTrimStart);
        dest.writeFloat(this.mTrimEnd);
        dest.writeFloat(this.mLineStart);
        dest.writeFloat(this.mLineEnd);
        dest.writeInt(this.mMixFactor);
        dest.writeFloat(this.mSpeed);
        dest.writeFloat(this.mFadeIn);
        dest.writeFloat(this.mFadeOut);
        dest.writeFloat(this.mIntrinsicDuration);
        // -1 marks a null filter; otherwise the enum ordinal is written.
        dest.writeInt(this.mMusicFilterType == null ? -1
                : this.mMusicFilterType.ordinal());
    }

    @Override
    public String toString() {
        return "Music{" +
                "musicPath='" + musicPath + '\'' +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mLineStart=" + mLineStart +
                ", mLineEnd=" + mLineEnd +
                ", mMixFactor=" + mMixFactor +
                ", mSpeed=" + mSpeed +
                ", mFadeIn=" + mFadeIn +
                ", mFadeOut=" + mFadeOut +
                ", mIntrinsicDuration=" + mIntrinsicDuration +
                '}';
    }

    private void updateSpeedCurveData() {
        if (mSpeedCurvePoints != null && mSpeedCurvePoints.size() > 0) {
            // The trimmed length in whole milliseconds goes to speedCurveTime and the result is
            // divided by 1000; an untrimmed 10.0 s source passes 10000. Called by setTimeRange,
            // setEnableRepeat and setSpeed(List).
            mDurationCurveSpeed = EditorUtils.speedCurveTime(mSpeedCurvePoints,
                    (long) (getDurationNoneSpeed() * 1000)) / 1000.0f;
        } else {
            mDurationCurveSpeed = 0;
        }
    }

    /**
     * Rebuilds through the versioned constructor, so both tagged and untagged parcels are read.
     */
    public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel source) {
            return new Music(source);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
