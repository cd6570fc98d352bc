/*
 * Describes one filter or timeline effect: its type or filter id, span, playback settings, uniform
 * params and key frames. Parcels use a versioned header whose numbered gates let older layouts
 * still be read. copy makes independent copies of the config, params and key frames. build turns
 * the filter id, span and uniform values into the VisualM parameters the engine uses. The bound
 * engine object and the stored data are opaque to this class.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 不仅仅包含滤镜效果信息，实际同时包含了时间线的效果信息
 */
public class EffectInfo implements Parcelable, EffectResourceStore, Pip {
    /**
     * These markers are written before mTag so the reader knows whether to read a Parcelable, a
     * Serializable or nothing.
     */
    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = -201;
    private static final int TAG_OTHER = -202;
    /**
     * The header string marks the versioned layout. Without it, only the effect type and the two
     * times are read.
     */
    private static final String VER_TAG = "181229" + EffectInfo.class.getSimpleName();
    public static final Creator<EffectInfo> CREATOR = new Creator<EffectInfo>() {
        @Override
        public EffectInfo createFromParcel(Parcel source) {
            return new EffectInfo(source);
        }

        @Override
        public EffectInfo[] newArray(int size) {
            return new EffectInfo[size];
        }
    };

    /**
     * Filter id meaning no preset filter; used by isValid and getKey.
     */
    public static final int Unknown = -1;
    // 包含时间线的特效类型
    private EffectType mEffectType = EffectType.NONE;
    // 若为-1 则使用mEffectType 代表预设的滤镜类型
    private int mFilterId = -1;

    /**
     * 作用范围
     */
    private int nApplyRange = 1;

    private MediaObject mPIPMediaobject;

    private VisualFilterConfig mFilterConfig;

    /**
     * 时间线上的起点时间
     */
    private float mStartTime;
    /**
     * 时间线上的终点时间
     */
    private float mEndTime;

    private Object mTag;

    /**
     * Data stored through EffectResourceStore; it is shared, not copied, by copy.
     */
    private Object mObject;

    /**
     * What the effect is drawn with once built; not kept by copies or parcels.
     */
    private transient Object mBindObject;

    /**
     * Playback speed of the effect's animation, the seconds one run lasts, whether it runs once
     * (rather than repeating over its span) and whether that one run is stretched over the span.
     */
    private float mSpeed = 1;
    private float mDuration;
    private boolean mOnce;
    private boolean mOnceFitsSpan;
    /**
     * Values of shader uniforms; each one writes itself into FilterParams in build.
     */
    private ArrayList<UniformParam> mUniformParamList;
    private List<EffectKeyFrame> mKeyFrames;

    public EffectInfo() {
    }

    public EffectInfo(int filterId) {

        this.setFilterId(filterId);
    }

    /**
     * Version gates: 5 adds speed, run length, once flags, uniform params and keyframes, 4 the PIP
     * media, 3 the apply range, 2 the filter config. The read order must match writeToParcel.
     */
    protected EffectInfo(Parcel in) {
        // Gates are read from newest to oldest because writeToParcel writes them in that order.
        // The id, tag, type and times follow.
        int position = in.dataPosition();

        if (VER_TAG.equals(in.readString())) {

            int tVer = in.readInt();

            if (tVer >= 5) {
                mSpeed = in.readFloat();
                mDuration = in.readFloat();
                mOnce = in.readByte() != 0;
                mOnceFitsSpan = in.readByte() != 0;
                mUniformParamList = UniformParam.readList(in);
                mKeyFrames = EffectKeyFrame.readList(in);
            }

            if (tVer >= 4) {
                this.mPIPMediaobject = (MediaObject) in.readParcelable(MediaObject.class.getClassLoader());
            }
            if (tVer >= 3) {
                this.nApplyRange = in.readInt();
            }

            if (tVer >= 2) {
                this.mFilterConfig = (VisualFilterConfig) in.readValue(VisualFilterConfig.class.getClassLoader());
            }
            this.mFilterId = in.readInt();

            // TAG_OTHER, or any other marker, reads no payload and leaves mTag null, so a tag that
            // is neither Parcelable nor Serializable is lost on a round trip.
            int tag = in.readInt();
            if (tag == TAG_PARCEL) {
                mTag = in.readParcelable(getClass().getClassLoader());
            } else if (tag == TAG_SERIALIZABLE) {
                mTag = in.readSerializable();
            } else {
                mTag = null;
            }
        } else {
            in.setDataPosition(position);
        }
        // These three fields are read in both layouts, so they must stay last in writeToParcel.
        this.mEffectType = EffectType.values()[in.readInt()];
        this.mStartTime = in.readFloat();
        this.mEndTime = in.readFloat();


    }

    public EffectInfo(EffectType type) {
        mEffectType = type;
    }

    public EffectInfo(VisualFilterConfig filterConfig) {
        this.setFilterConfig(filterConfig);
    }

    /**
     * A config's id takes priority over the stored id, so setFilterId has no visible effect while
     * a config is set.
     */
    public int getFilterId() {
        final VisualFilterConfig cfg = mFilterConfig;
        if (cfg != null) {
            return cfg.getId();
        }
        return mFilterId;
    }

    public void setFilterId(int mFilterId) {
        this.mFilterId = mFilterId;
    }

    public void setApplyRange(int applyRange) {
        nApplyRange = applyRange;
    }

    public int getApplyRange() {
        return nApplyRange;
    }

    public MediaObject getPIPMediaobject() {
        return mPIPMediaobject;
    }

    public void setPIPMediaobject(MediaObject mPIPMediaobject) {
        this.mPIPMediaobject = mPIPMediaobject;
    }

    public VisualFilterConfig getFilterConfig() {
        return mFilterConfig;
    }

    /**
     * Returns this so calls can be chained after a constructor.
     */
    public EffectInfo setFilterConfig(VisualFilterConfig filterConfig) {
        this.mFilterConfig = filterConfig;
        return this;
    }


    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Always writes version 5 with every gated field. Any new field needs a higher version and a
     * matching gate in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(5);

        dest.writeFloat(mSpeed);
        dest.writeFloat(mDuration);
        dest.writeByte((byte) (mOnce ? 1 : 0));
        dest.writeByte((byte) (mOnceFitsSpan ? 1 : 0));
        UniformParam.writeList(dest, mUniformParamList);
        EffectKeyFrame.writeList(dest, mKeyFrames);

        dest.writeParcelable(this.mPIPMediaobject, flags);
        dest.writeInt(nApplyRange);
        dest.writeValue(this.mFilterConfig);
        dest.writeInt(this.mFilterId);

        // Parcelable is checked first, so a tag that is both is parceled, not serialized.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }

        dest.writeInt(this.mEffectType.ordinal());
        dest.writeFloat(this.mStartTime);
        dest.writeFloat(this.mEndTime);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "EffectInfo{" +
                "mEffectType=" + mEffectType +
                ", nFilterId=" + mFilterId +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mTag=" + mTag +
                ", mObject=" + mObject +
                '}';
    }

    /**
     * Invalid only when there is no effect type (null or NONE), no config with a positive id and
     * the filter id is -1. For example, NONE with no config and id 7 is still valid.
     */
    public boolean isValid() {
        boolean valid = true;
        if (mEffectType == null || mEffectType == EffectType.NONE) {
            if ((mFilterConfig == null || mFilterConfig.getId() <= 0) && mFilterId == Unknown)
                valid = false;
        }
        return valid;
    }

    public EffectType getEffectType() {
        return mEffectType;
    }

    public void setEffectType(EffectType effectType) {
        this.mEffectType = effectType;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public float getEndTime() {
        return mEndTime;
    }

    /**
     * use {@link #setTimelineRange(float, float)}
     */
    @Deprecated
    public EffectInfo setTimeRange(float startTime, float endTime) {
        return setTimelineRange(startTime, endTime);
    }

    /**
     * Returns this for chaining. The ends are stored as given, with no ordering or range check.
     */
    public EffectInfo setTimelineRange(float startTime, float endTime) {
        mStartTime = startTime;
        mEndTime = endTime;

        return this;
    }

    /**
     * 整体的偏移一段时间
     */
    public void offset(float time) {
        // Shifts both ends by the same amount: a span of 2 to 5 offset by 1.5 becomes 3.5 to 6.5.
        // A negative time moves it earlier.
        mStartTime += time;
        mEndTime += time;
    }


    @Override
    public void setData(Object object) {
        mObject = object;
    }

    @Override
    public Object getData() {
        return mObject;
    }

    public void bindInternalObject(Object object) {
        mBindObject = object;
    }

    @Override
    public Object getBindObject() {
        return mBindObject;
    }

    /**
     * The bound object and the PIP media are not carried over. The tag and data are shared
     * references.
     */
    public EffectInfo copy() {
        EffectInfo effectInfo = new EffectInfo();
        effectInfo.nApplyRange = nApplyRange;
        if (getFilterConfig() != null)
            effectInfo.mFilterConfig = getFilterConfig().copy();
        // getFilterId returns the config id when a config exists, so the copy stores that id in
        // its own mFilterId.
        effectInfo.setFilterId(getFilterId());
        effectInfo.setTimelineRange(getStartTime(), getEndTime());
        effectInfo.setEffectType(getEffectType());
        effectInfo.setData(getData());
        effectInfo.setTag(getTag());
        effectInfo.mSpeed = mSpeed;
        effectInfo.mDuration = mDuration;
        effectInfo.mOnce = mOnce;
        effectInfo.mOnceFitsSpan = mOnceFitsSpan;
        effectInfo.mUniformParamList = UniformParam.copyList(mUniformParamList);
        if (mKeyFrames != null) {
            effectInfo.mKeyFrames = new ArrayList<>();
            for (EffectKeyFrame frame : mKeyFrames) {
                effectInfo.mKeyFrames.add(frame.copy());
            }
        }
        return effectInfo;
    }

    /**
     * A config's hash code is preferred. Without a config and with id -1, the type's ordinal is
     * used; otherwise the filter id. For example, type REPEAT with no filter gives 7.
     */
    public int getKey() {
        if (getFilterConfig() != null) {
            return getFilterConfig().hashCode();
        } else if (getFilterId() == Unknown) {
            return getEffectType().ordinal();
        } else
            return getFilterId();
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    /**
     * @return the seconds one run of the effect lasts
     */
    public float getDuration() {
        return mDuration;
    }

    public void setDuration(float duration) {
        mDuration = duration;
    }

    /**
     * @param once      the effect runs one time rather than repeating over its span
     * @param fitToSpan that one run is stretched over the effect's span
     */
    public void setOnce(boolean once, boolean fitToSpan) {
        mOnce = once;
        mOnceFitsSpan = fitToSpan;
    }

    /**
     * Returns the live list, and the setter stores the caller's list without copying, so edits on
     * either side are shared.
     */
    public ArrayList<UniformParam> getUniformParamList() {
        return mUniformParamList;
    }

    public void setUniformParamList(ArrayList<UniformParam> uniformParamList) {
        mUniformParamList = uniformParamList;
    }

    /**
     * Returns the live key-frame list, which can be null until set or read from a version-5
     * parcel.
     */
    public List<EffectKeyFrame> getKeyFrames() {
        return mKeyFrames;
    }

    public void setKeyFrames(List<EffectKeyFrame> keyFrames) {
        mKeyFrames = keyFrames;
    }

    /**
     * Carries the filter id, the timeline in milliseconds and the uniform params' values; config,
     * PIP media and apply range are not included.
     */
    public VisualM.FilterParams build() {
        // Uses getFilterId, so a config's id wins over mFilterId. The two times are converted with
        // MiscUtils.s2ms.
        VisualM.FilterParams filterParam = new VisualM.FilterParams();
        filterParam.id = getFilterId();
        filterParam.setScale(MiscUtils.s2ms(getStartTime()), MiscUtils.s2ms(getEndTime()));
        if (mUniformParamList != null) {
            for (UniformParam param : mUniformParamList) {
                param.build(filterParam);
            }
        }

        return filterParam;
    }

}
