package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The type Visual filter config.
 */
public class VisualFilterConfig implements Parcelable {

    /**
     * lookuap
     */
    public static final int FILTER_ID_LOOKUP = 0x10001;
    /**
     * 正常 filter effect
     */
    public static final int FILTER_ID_NORMAL = 0;
    /**
     * 灰度 filter effect
     */
    public static final int FILTER_ID_GRAY = 1;
    /**
     * 怀旧 filter effect
     */
    public static final int FILTER_ID_SEPIA = 2;
    /**
     * 冷色调 filter effect
     */
    public static final int FILTER_ID_COLD = 3;
    /**
     * 暖色调 filter effect
     */
    public static final int FILTER_ID_WARM = 4;
    /**
     * acv start filter id
     */
    public static final int FILTER_ID_ACV_START = 5;
    /**
     * 美颜 filter effect
     */
    public static final int FILTER_ID_BEAUTIFY = 0x1000D;
    /**
     * dark
     */
    public static final int FILTER_ID_DARK = 0x1000B;
    /**
     * gaussian blur
     */
    public static final int FILTER_ID_GAUSSIAN_BLUR = 0x1000C;
    /**
     * PIXELATE
     */
    public static final int FILTER_ID_PIXELATE = 0x10012;
    /**
     * VIGNETTE
     */
    public static final int FILTER_ID_VIGNETTE = 0x10011;
    /**
     * ECHO
     */
    public static final int FILTER_ID_ECHO = 0x10015;

    /**
     * Holds the runtime class name, so an instance of a nested type reports, for example,
     * com.alvaza.models.VisualFilterConfig$ChromaKey. It is not written to the parcel.
     */
    public String type = getClass().getName();
    private static final int VER = 5;
    private static final String VER_TAG = "200108VisualFilter";
    public static final Parcelable.Creator<VisualFilterConfig> CREATOR = new Parcelable.Creator<VisualFilterConfig>() {
        @Override
        public VisualFilterConfig createFromParcel(Parcel source) {
            return new VisualFilterConfig(source);
        }

        @Override
        public VisualFilterConfig[] newArray(int size) {
            return new VisualFilterConfig[size];
        }
    };
    private int mId = 0;
    /**
     * NaN means not set. isValid, resetParams and the subclass build methods rely on this.
     */
    private float mBrightness = Float.NaN;
    private float mExposure = Float.NaN;
    private float mContrast = Float.NaN;
    private float mSaturation = Float.NaN;
    private float mWhiteBalance = Float.NaN;
    private float mSharpenValue = Float.NaN;
    private float mDefaultValue = Float.NaN;
    private float mFeatherX = Float.NaN;
    /** Colour adjustments of the adjust panel (temperature ... fade); unset while NaN. */
    private float mTemperature = Float.NaN, mTint = Float.NaN, mHighlights = Float.NaN, mShadows = Float.NaN,
            mGraininess = Float.NaN, mLightSensation = Float.NaN, mFade = Float.NaN;
    private int mDefaultIntegerValue = 0;
    private String mFilterFilePath;
    /**
     * Times are in seconds and both stay 0 until setTimelineRange is called.
     */
    private float mStartTime, mEndTime;
    /**
     * Values at moments of the effect (seconds from its start); null when it keeps one value.
     */
    private List<VisualFilterConfigKeyFrame> mKeyFrames;

    /**
     * Instantiates a new Visual filter config.
     *
     * @param id the id
     */
    public VisualFilterConfig(int id) {
        mId = id;
    }

    /**
     * Instantiates a new Visual filter config.
     *
     * @param id          the id
     * @param brightness  the brightness
     * @param exposure    the exposure
     * @param contrast    the contrast
     * @param saturation  the saturation
     * @param whiteBlance the white blance
     */
    public VisualFilterConfig(int id, float brightness, float exposure,
                              float contrast, float saturation, float whiteBlance) {
        // Values are assigned directly and skip the setters' range checks, so out-of-range values
        // are kept as given.
        mId = id;
        mBrightness = brightness;
        mExposure = exposure;
        mContrast = contrast;
        mSaturation = saturation;
        mWhiteBalance = whiteBlance;
    }

    /**
     * Instantiates a new Visual filter config.
     *
     * @param lookupFilterPath lookup 路径
     */
    public VisualFilterConfig(String lookupFilterPath) {
        mId = FILTER_ID_LOOKUP;
        mFilterFilePath = lookupFilterPath;
    }

    /**
     * Instantiates a new Visual filter config.
     *
     * @param id               the id
     * @param lookupFilterPath lookup 路径
     * @deprecated 请用{@link VisualFilterConfig#VisualFilterConfig(String)}
     */
    @Deprecated
    public VisualFilterConfig(int id, String lookupFilterPath) {
        // The id is used as given. build adds the path only when this id equals FILTER_ID_LOOKUP.
        mId = id;
        mFilterFilePath = lookupFilterPath;
    }

    /**
     * Instantiates a new Visual filter config.
     *
     * @param id              the id
     * @param defaultInterger the default interger
     */
    public VisualFilterConfig(int id, int defaultInterger) {
        // With an int argument this overload is chosen over (int, float). So new
        // VisualFilterConfig(id, 1) stores 1 in the integer default and leaves the float default
        // NaN; passing 1f sets the float one.
        this(id);
        setDefaultValue(defaultInterger);
    }

    /**
     * Instantiates a new Visual filter config.
     *
     * @param id           the id
     * @param defaultValue the default value
     */
    public VisualFilterConfig(int id, float defaultValue) {
        this(id);
        setDefaultValue(defaultValue);
    }

    /**
     * Instantiates a new Visual filter config.
     *
     * @param id        the id
     * @param val_array the val array
     */
    public VisualFilterConfig(int id, float[] val_array) {
        this(id);
        // A null array leaves only the id set.
        if (val_array == null)
            return;
        // Ids from FILTER_ID_LOOKUP (0x10001) upward take only val_array[0], as the float default;
        // later entries are ignored.
        if (id >= 0x10001) {
            if (val_array.length > 0)
                setDefaultValue(val_array[0]);
            return;
        }
        // Lower ids map positions 0 to 5 onto brightness, exposure, contrast, saturation, white
        // balance and sharpen. Each goes through its range-checked setter, so {0.5f, 20f} sets
        // brightness to 0.5 and leaves exposure NaN, because 20 is above 10.
        if (val_array.length > 0)
            setBrightness(val_array[0]);
        if (val_array.length > 1)
            setExposure(val_array[1]);
        if (val_array.length > 2)
            setContrast(val_array[2]);
        if (val_array.length > 3)
            setSaturation(val_array[3]);
        if (val_array.length > 4)
            setWhiteBalance(val_array[4]);

        if (val_array.length > 5)
            setSharpen(val_array[5]);
    }

    /**
     * Instantiates a new Visual filter config.
     */
    private VisualFilterConfig() {
    }

    /**
     * Instantiates a new Visual filter config.
     *
     * @param in the in
     */
    protected VisualFilterConfig(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Gets id.
     *
     * @return the id
     */
    public int getId() {
        return mId;
    }

    /**
     * Is valid boolean.
     *
     * @return the boolean
     */
    public boolean isValid() {
        // A config counts as valid when it has a non-zero id or at least one float parameter set.
        // The integer default, file path and time range play no part.
        return mId != 0 || !Float.isNaN(mBrightness)
                || !Float.isNaN(mExposure) || !Float.isNaN(mContrast)
                || !Float.isNaN(mSaturation) || !Float.isNaN(mWhiteBalance)
                || !Float.isNaN(mSharpenValue)
                || !Float.isNaN(mDefaultValue)||!Float.isNaN(mFeatherX)
                || !Float.isNaN(mTemperature) || !Float.isNaN(mTint) || !Float.isNaN(mHighlights)
                || !Float.isNaN(mShadows) || !Float.isNaN(mGraininess)
                || !Float.isNaN(mLightSensation) || !Float.isNaN(mFade);
    }

    /**
     * Reset params visual filter config.
     *
     * @return the visual filter config
     */
    public VisualFilterConfig resetParams() {
        // Every float parameter goes back to unset; the id, integer default, file path and time
        // range are kept.
        mBrightness = Float.NaN;
        mExposure = Float.NaN;
        mContrast = Float.NaN;
        mSaturation = Float.NaN;
        mWhiteBalance = Float.NaN;
        mSharpenValue = Float.NaN;
        mDefaultValue = Float.NaN;
        mFeatherX = Float.NaN;
        copyAdjustments(new VisualFilterConfig(), this);
        return this;
    }

    /**
     * Sets id.
     *
     * @param id the id
     * @return the id
     */
    public VisualFilterConfig setId(int id) {
        // Negative ids become 0, the id that isValid treats as none.
        if (id >= 0) {
            mId = id;
        } else
            mId = 0;
        return this;
    }

    /**
     * Sets default value.
     *
     * @param defaultValue the default value
     * @return the default value
     */
    public VisualFilterConfig setDefaultValue(float defaultValue) {
        mDefaultValue = defaultValue;
        return this;
    }

    /**
     * Sets default value.
     *
     * @param defaultValue the default value
     * @return the default value
     */
    public VisualFilterConfig setDefaultValue(int defaultValue) {
        mDefaultIntegerValue = defaultValue;
        return this;
    }

    /**
     * Gets default interger value.
     *
     * @return the default interger value
     */
    public int getDefaultIntegerValue() {
        return mDefaultIntegerValue;
    }

    /**
     * Gets default value.
     *
     * @return the default value
     */
    public float getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Sets feather x.
     *
     * @param x the x
     * @return the x
     */
    public VisualFilterConfig setFeatherX(float x) {
        // The value is clamped into [0, 1]: 1.5 becomes 1 and -0.2 becomes 0. NaN passes through
        // both Math calls unchanged, which marks the value as unset again.
        mFeatherX = Math.max(0, Math.min(1, x));
        return this;
    }

    /**
     * Gets feather x.
     *
     * @return the feather x
     */
    public float getFeatherX() {
        return mFeatherX;
    }

    /**
     * Gets brightness.
     *
     * @return the brightness
     */
    public float getBrightness() {
        return mBrightness;
    }

    /**
     * Sets brightness.
     *
     * @param value the value
     * @return the brightness
     */
    public VisualFilterConfig setBrightness(float value) {
        // Out-of-range values are dropped silently and the previous value stays. So is NaN, since
        // every comparison with it is false. The setters below follow the same pattern with their
        // own ranges.
        if (value >= -1.0f && value <= 1.0f) {
            mBrightness = value;
        }
        return this;
    }

    /**
     * Gets exposure.
     *
     * @return the exposure
     */
    public float getExposure() {
        return mExposure;
    }

    /**
     * Sets exposure.
     *
     * @param value the value
     * @return the exposure
     */
    public VisualFilterConfig setExposure(float value) {
        if (value >= -10.0f && value <= 10.0f) {
            mExposure = value;
        }
        return this;
    }

    /**
     * Gets contrast.
     *
     * @return the contrast
     */
    public float getContrast() {
        return mContrast;
    }

    /**
     * Sets contrast.
     *
     * @param value the value
     * @return the contrast
     */
    public VisualFilterConfig setContrast(float value) {
        if (value >= 0 && value <= 4.0f) {
            mContrast = value;
        }
        return this;
    }

    /**
     * Gets saturation.
     *
     * @return the saturation
     */
    public float getSaturation() {
        return mSaturation;
    }

    /**
     * Sets saturation.
     *
     * @param value the value
     * @return the saturation
     */
    public VisualFilterConfig setSaturation(float value) {
        if (value >= 0.0f && value <= 2.0f) {
            mSaturation = value;
        }
        return this;
    }

    /**
     * Gets white balance.
     *
     * @return the white balance
     */
    public float getWhiteBalance() {

        return mWhiteBalance;
    }

    /**
     * Sets white balance.
     *
     * @param value the value
     * @return the white balance
     */
    public VisualFilterConfig setWhiteBalance(float value) {
        if (value >= 0.0f && value <= 1.0f) {
            mWhiteBalance = value;
        }
        return this;
    }

    /**
     * Gets sharpen.
     *
     * @return the sharpen
     */
    public float getSharpen() {

        return mSharpenValue;
    }

    /**
     * Sets sharpen.
     *
     * @param value the value
     * @return the sharpen
     */
    public VisualFilterConfig setSharpen(float value) {
        if (value >= 0 && value <= 1.0f) {
            mSharpenValue = value;
        }
        return this;
    }

    public VisualFilterConfig setTemperature(float value) {
        mTemperature = value;
        return this;
    }

    public VisualFilterConfig setTint(float value) {
        mTint = value;
        return this;
    }

    public VisualFilterConfig setHighlights(float value) {
        mHighlights = value;
        return this;
    }

    public VisualFilterConfig setShadows(float value) {
        mShadows = value;
        return this;
    }

    public VisualFilterConfig setGraininess(float value) {
        mGraininess = value;
        return this;
    }

    public VisualFilterConfig setLightSensation(float value) {
        mLightSensation = value;
        return this;
    }

    public VisualFilterConfig setFade(float value) {
        mFade = value;
        return this;
    }

    /**
     * Gets filter file path.
     *
     * @return the filter file path
     */
    public String getFilterFilePath() {
        return mFilterFilePath;
    }

    /**
     * Sets filter file path.
     *
     * @param filterFilePath the filter file path
     * @return the filter file path
     */
    public VisualFilterConfig setFilterFilePath(String filterFilePath) {
        this.mFilterFilePath = filterFilePath;
        return this;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public float getEndTime() {
        return mEndTime;
    }

    /**
     * Set Timeline.
     *
     * @param start time s.
     * @param end   time s.
     * @return the visual filter config
     */
    public VisualFilterConfig setTimelineRange(float start, float end) {
        // Stored without checks; build ignores a range whose end is not after its start or whose
        // start is negative.
        mStartTime = start;
        mEndTime = end;
        return this;
    }

    /**
     * Build FilterParams.
     *
     * @return the visual m . filter params
     */
    public List<VisualFilterConfigKeyFrame> getKeyFrames() {
        return mKeyFrames;
    }

    /**
     * The list is kept as given; null returns to one value for the whole effect.
     */
    public VisualFilterConfig setKeyFrames(List<VisualFilterConfigKeyFrame> keyFrames) {
        mKeyFrames = keyFrames;
        return this;
    }

    /**
     * Takes over every value of another config (not its id or keyframes).
     */
    void copyValues(VisualFilterConfig from) {
        mDefaultValue = from.mDefaultValue;
        mBrightness = from.mBrightness;
        mExposure = from.mExposure;
        mContrast = from.mContrast;
        mSaturation = from.mSaturation;
        mWhiteBalance = from.mWhiteBalance;
        mSharpenValue = from.mSharpenValue;
        copyAdjustments(from, this);
        mFilterFilePath = from.mFilterFilePath;
        mFeatherX = from.mFeatherX;
        mDefaultIntegerValue = from.mDefaultIntegerValue;
        mStartTime = from.mStartTime;
        mEndTime = from.mEndTime;
    }

    private static void copyAdjustments(VisualFilterConfig from, VisualFilterConfig to) {
        to.mTemperature = from.mTemperature;
        to.mTint = from.mTint;
        to.mHighlights = from.mHighlights;
        to.mShadows = from.mShadows;
        to.mGraininess = from.mGraininess;
        to.mLightSensation = from.mLightSensation;
        to.mFade = from.mFade;
    }

    /**
     * Takes over every value of another config, its id and a copy of its keyframes included.
     */
    private static void copyAll(VisualFilterConfig from, VisualFilterConfig to) {
        to.copyValues(from);
        to.mId = from.mId;
        to.mKeyFrames = null;
        if (from.mKeyFrames != null) {
            to.mKeyFrames = new ArrayList<>();
            for (VisualFilterConfigKeyFrame frame : from.mKeyFrames) {
                to.mKeyFrames.add(frame.copy());
            }
        }
    }

    public VisualM.FilterParams build() {
        VisualM.FilterParams params = new VisualM.FilterParams();
        params.id = getId();
        // The base keys are put even while their values are NaN. The subclass keys, by contrast,
        // are put only when set.
        params.putFloat("default", mDefaultValue);

        params.putFloat("brightness", mBrightness);
        params.putFloat("contrast", mContrast);
        params.putFloat("exposure", mExposure);
        params.putFloat("saturation", mSaturation);
        params.putFloat("whiteblance", mWhiteBalance);
        params.putFloat("feather", mFeatherX);
        params.putFloat("sharpen", mSharpenValue);
        // The colour adjustments are sent only when set.
        float[] adjustments = {mTemperature, mTint, mHighlights, mShadows, mGraininess, mLightSensation, mFade};
        String[] adjustmentKeys = {"temperature", "tint", "highlights", "shadows", "graininess", "lightsensation", "fade"};
        for (int i = 0; i < adjustments.length; i++) {
            if (!Float.isNaN(adjustments[i])) {
                params.putFloat(adjustmentKeys[i], adjustments[i]);
            }
        }
        // The lookup path is sent only for FILTER_ID_LOOKUP with a non-empty path.
        if (!TextUtils.isEmpty(mFilterFilePath) && getId() == VisualFilterConfig.FILTER_ID_LOOKUP) {
            params.putString("lookupfilterpath", mFilterFilePath);
            params.setDefaultFloat(mDefaultValue);
        }
        // chroma key filter takes its color as an integer
        if (getId() == 65560) {
            // This replaces the float default put earlier under the same key.
            params.putInt("default", mDefaultIntegerValue);
        }
        // A duration is added only for a real range. With the defaults of 0 and 0 nothing is sent;
        // start 1.5 with end 4 sends the converted end minus the converted start. A negative start
        // also skips it.
        if (mEndTime > mStartTime && mStartTime >= 0) {
            params.setExtra(MiscUtils.s2ms(mEndTime) - MiscUtils.s2ms(mStartTime));
        }
        return params;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly. Subclasses append their own
        // fields after this block, so a new base field needs a higher VER and a matching version
        // check on the read side.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
//v=5
        dest.writeFloat(mTemperature);
        dest.writeFloat(mTint);
        dest.writeFloat(mHighlights);
        dest.writeFloat(mShadows);
        dest.writeFloat(mGraininess);
        dest.writeFloat(mLightSensation);
        dest.writeFloat(mFade);
//v=4
        dest.writeTypedList(mKeyFrames);
//v=3
        dest.writeFloat(mStartTime);
        dest.writeFloat(mEndTime);

        dest.writeInt(mDefaultIntegerValue);
//v=1
        dest.writeFloat(mSharpenValue);
//all
        dest.writeInt(mId);
        dest.writeFloat(mBrightness);
        dest.writeFloat(mExposure);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mWhiteBalance);
        dest.writeFloat(mDefaultValue);
        dest.writeString(mFilterFilePath);
        dest.writeFloat(mFeatherX);
    }

    /**
     * read value.
     *
     * @param in
     */
    protected void readFromParcel(Parcel in) {
        // A parcel may start with a version header (VER_TAG, then VER) or, in the older layout,
        // directly with the id. The position is saved so that, when the first string is not the
        // tag, reading rewinds and starts again at the id.
        int pos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            int ver = in.readInt();
            // Each version only adds fields ahead of the common block. The checks run from newest
            // to oldest, in the order writeToParcel emits them, so a version 1 parcel carries only
            // the sharpen value before the id.
            if (ver >= 5) {
                mTemperature = in.readFloat();
                mTint = in.readFloat();
                mHighlights = in.readFloat();
                mShadows = in.readFloat();
                mGraininess = in.readFloat();
                mLightSensation = in.readFloat();
                mFade = in.readFloat();
            }
            if (ver >= 4) {
                mKeyFrames = in.createTypedArrayList(VisualFilterConfigKeyFrame.CREATOR);
            }
            if (ver >= 3) {
                mStartTime = in.readFloat();
                mEndTime = in.readFloat();
            }

            if (ver >= 2) {
                mDefaultIntegerValue = in.readInt();
            }
            if (ver >= 1) {
                mSharpenValue = in.readFloat();
            }
        } else {
            in.setDataPosition(pos);
        }
        mId = in.readInt();
        mBrightness = in.readFloat();
        mExposure = in.readFloat();
        mContrast = in.readFloat();
        mSaturation = in.readFloat();
        mWhiteBalance = in.readFloat();
        mDefaultValue = in.readFloat();
        mFilterFilePath = in.readString();
        mFeatherX = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public VisualFilterConfig copy() {
        // Fields are copied directly, bypassing setId and the range checks, so NaN and every other
        // stored value carry over exactly.
        VisualFilterConfig config = new VisualFilterConfig();
        config.mId = mId;
        config.mDefaultValue = mDefaultValue;
        config.mBrightness = mBrightness;

        config.mExposure = mExposure;
        config.mContrast = mContrast;
        config.mSaturation = mSaturation;
        config.mWhiteBalance = mWhiteBalance;
        config.mSharpenValue = mSharpenValue;
        copyAdjustments(this, config);
        config.mFilterFilePath = mFilterFilePath;
        config.mFeatherX = mFeatherX;
        config.mDefaultIntegerValue = mDefaultIntegerValue;
        config.mStartTime = mStartTime;
        config.mEndTime = mEndTime;
        if (mKeyFrames != null) {
            config.mKeyFrames = new ArrayList<>();
            for (VisualFilterConfigKeyFrame frame : mKeyFrames) {
                config.mKeyFrames.add(frame.copy());
            }
        }
        return config;
    }

    /**
     * 美颜
     */
    public static class SkinBeauty extends VisualFilterConfig {
        private float whitening = Float.NaN, ruddy = Float.NaN, beautyDetail = Float.NaN;

        public SkinBeauty(float beauty) {
            super(FILTER_ID_BEAUTIFY);
            setBeauty(beauty);
        }

        /**
         * Instantiates a new Skin beauty.
         */
        public SkinBeauty() {
            // Defaults are beauty 0.6 and whitening 0.3. Ruddy and detail stay NaN and are left
            // out of build.
            this(0.6f);
            setWhitening(0.3f);
        }

        /**
         * Reading here rather than through super(in) matters. The base constructor would call this
         * override before the field initializers run, and those initializers would then reset
         * whitening, ruddy and beautyDetail to NaN.
         */
        SkinBeauty(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Sets beauty.
         *
         * @param beauty the beauty
         * @return the beauty
         */
        public SkinBeauty setBeauty(float beauty) {
            setDefaultValue(beauty);
            return this;
        }

        /**
         * Gets beauty.
         *
         * @return the beauty
         */
        public float getBeauty() {
            return getDefaultValue();
        }

        /**
         * Sets beauty detail.
         *
         * @param beautyDetail the beauty detail
         * @return the beauty detail
         */
        public SkinBeauty setBeautyDetail(float beautyDetail) {
            this.beautyDetail = beautyDetail;
            return this;
        }

        /**
         * Gets beauty detail.
         *
         * @return the beauty detail
         */
        public float getBeautyDetail() {
            return beautyDetail;
        }

        /**
         * Gets whitening.
         *
         * @return the whitening
         */
        public float getWhitening() {
            return whitening;
        }

        /**
         * Sets whitening.
         *
         * @param whitening the whitening
         * @return the whitening
         */
        public SkinBeauty setWhitening(float whitening) {
            this.whitening = whitening;
            return this;
        }

        /**
         * Sets ruddy.
         *
         * @param ruddy the ruddy
         * @return the ruddy
         */
        public SkinBeauty setRuddy(float ruddy) {
            this.ruddy = ruddy;
            return this;
        }

        /**
         * Gets ruddy.
         *
         * @return the ruddy
         */
        public float getRuddy() {
            return ruddy;
        }


        /**
         * Copy value skin beauty.
         *
         * @param src the src
         * @return the skin beauty
         */
        public SkinBeauty copyValue(SkinBeauty src) {
            // This goes through the overridden setId, so a source id outside the two accepted
            // values is not copied.
            setId(src.getId());
            setBeauty(src.getBeauty());
            setRuddy(src.getRuddy());
            setWhitening(src.getWhitening());
            setBeautyDetail(src.getBeautyDetail());
            return this;
        }

        @Override
        public SkinBeauty setId(int id) {
            // Only FILTER_ID_BEAUTIFY and 65550 are accepted. Any other id leaves the current one
            // unchanged, including negatives, which the base setId would turn into 0.
            if (id == FILTER_ID_BEAUTIFY) {
                return (SkinBeauty) super.setId(id);
            }
            if (id == 65550) {
                return (SkinBeauty) super.setId(id);
            }
            return this;
        }


        /**
         * Build FilterParams.
         *
         * @return the visual m . filter params
         */
        @Override
        public VisualM.FilterParams build() {
            VisualM.FilterParams params = super.build();
            if (!Float.isNaN(whitening)) {
                params.putFloat("whitening", whitening);
            }
            if (!Float.isNaN(ruddy)) {
                params.putFloat("ruddy", ruddy);
            }
            if (!Float.isNaN(beautyDetail)) {
                params.putFloat("detail", beautyDetail);
            }
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The subclass floats follow the whole base block, in the same order readFromParcel
            // reads them.
            super.writeToParcel(dest, flags);
            dest.writeFloat(whitening);
            dest.writeFloat(ruddy);
            dest.writeFloat(beautyDetail);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            whitening = in.readFloat();
            ruddy = in.readFloat();
            beautyDetail = in.readFloat();
        }

        public static final Parcelable.Creator<SkinBeauty> CREATOR = new Parcelable.Creator<SkinBeauty>() {
            @Override
            public SkinBeauty createFromParcel(Parcel source) {
                return new SkinBeauty(source);
            }

            @Override
            public SkinBeauty[] newArray(int size) {
                return new SkinBeauty[size];
            }
        };

        @Override
        public SkinBeauty copy() {
            // Built from the beauty value, then given the source's id, time range, keyframes and
            // base values. The three extra values are assigned directly, NaN included.
            SkinBeauty config = new SkinBeauty(getBeauty());
            copyAll(this, config);
            config.whitening = whitening;
            config.ruddy = ruddy;
            config.beautyDetail = beautyDetail;
            return config;
        }

    }

    /**
     * <p>
     * 绿幕
     */
    public static class ChromaKey extends VisualFilterConfig {
        /**
         * Chroma mode 1
         */
        static public final int CHROMA_MODE1 = 1;
        /**
         * Chroma mode 2
         */
        static public final int CHROMA_MODE2 = 2;
        private float thresholdLower = Float.NaN, thresholdUpper = Float.NaN;
        private int mode = CHROMA_MODE1;

        /**
         * Instantiates a new Chroma key.
         *
         * @param color the color
         */
        public ChromaKey(int color) {
            super(65560);
            setColor(color);
        }

        /**
         * Reading in this body runs after the field initializers, so the mode and thresholds read
         * from the parcel are not overwritten by CHROMA_MODE1 and NaN.
         */
        ChromaKey(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Sets color.
         *
         * @param color the color
         * @return the color
         */
        public ChromaKey setColor(int color) {
            // This uses the int overload, so the color lands in the integer default, which build
            // sends for id 65560, not in the float default.
            setDefaultValue(color);
            return this;
        }

        /**
         * Gets color.
         *
         * @return the color
         */
        public int getColor() {
            return getDefaultIntegerValue();
        }

        /**
         * Sets mode.
         *
         * @param mode CHROMA_MODE1,CHROMA_MODE2
         * @return the mode
         */
        public ChromaKey setMode(int mode) {
            // Values outside 1..2 fall back to CHROMA_MODE1 rather than keeping the previous mode.
            if (mode >= CHROMA_MODE1 && mode <= CHROMA_MODE2) {
                this.mode = mode;
            } else {
                this.mode = CHROMA_MODE1;
            }
            return this;
        }

        /**
         * Sets mode.
         *
         * @param mode 1,2     CHROMA_MODE1,CHROMA_MODE2
         * @param low  the low
         * @param high the high
         * @return the effect
         */
        public ChromaKey setMode(int mode, float low, float high) {
            if (mode >= CHROMA_MODE1 && mode <= CHROMA_MODE2) {
                this.mode = mode;
            } else {
                this.mode = CHROMA_MODE1;
            }
            setThresholdLower(low);
            setThresholdUpper(high);
            return this;
        }

        /**
         * Gets mode.
         *
         * @return the mode
         */
        public int getMode() {
            return mode;
        }

        /**
         * Sets threshold lower; stored at half of the given value.
         *
         * @param threshold_lower the threshold lower
         * @return the threshold
         */
        public ChromaKey setThresholdLower(float threshold_lower) {
            this.thresholdLower = threshold_lower * 0.5f;
            return this;
        }

        /**
         * Gets threshold.
         *
         * @return the threshold
         */
        public float getThresholdLower() {
            return thresholdLower * 2;
        }

        /**
         * How far from the key colour a pixel is still keyed out (0..1): the lower threshold.
         */
        public ChromaKey setThreshold(float threshold) {
            return setThresholdLower(threshold);
        }

        public float getThreshold() {
            return getThresholdLower();
        }

        /**
         * How soft the keyed edge is (0..1): the upper threshold, up to which a pixel is kept only
         * in part.
         */
        public ChromaKey setShadow(float shadow) {
            return setThresholdUpper(shadow);
        }

        public float getShadow() {
            return getThresholdUpper();
        }

        /**
         * Sets threshold upper.
         *
         * @param threshold_upper the threshold upper
         * @return the threshold upper
         */
        public ChromaKey setThresholdUpper(float threshold_upper) {
            this.thresholdUpper = threshold_upper;
            return this;
        }

        /**
         * Gets threshold upper.
         *
         * @return the threshold upper
         */
        public float getThresholdUpper() {
            return thresholdUpper;
        }


        /**
         * Build FilterParams.
         *
         * @return the visual m . filter params
         */
        @Override
        public VisualM.FilterParams build() {
            VisualM.FilterParams params = super.build();

            if (mode == CHROMA_MODE1) {
                // Mode 1 pins edgeSize to 0 and sends both thresholds under their own names.
                params.putFloat("edgeSize", 0f);
                if (!Float.isNaN(thresholdLower)) {
                    // thresholdLower is sent in its stored, halved form. After
                    // setThresholdLower(0.4f), 0.2 is sent here, while getThresholdLower() returns
                    // 0.4.
                    params.putFloat("thresholdLower", thresholdLower);
                }
                if (!Float.isNaN(thresholdUpper)) {
                    params.putFloat("thresholdUpper", thresholdUpper);
                }
            } else if (mode == CHROMA_MODE2) {
                if (!Float.isNaN(thresholdLower)) {
                    params.putFloat("thresholdLower", thresholdLower);
                }
                if (!Float.isNaN(thresholdUpper)) {
                    // In mode 2 the upper threshold is sent as edgeSize, and no thresholdUpper key
                    // is added.
                    params.putFloat("edgeSize", thresholdUpper);
                }
            }
            return params;
        }

        private static final String VER_TAG = "210129VisualFilter.ChromaKey";
        private static final int VER = 1;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Mode and thresholdUpper go before thresholdLower so that thresholdLower stays last,
            // where the header-less layout also has it.
            dest.writeString(VER_TAG);
            dest.writeInt(VER);
            dest.writeInt(mode);
            dest.writeFloat(thresholdUpper);
            dest.writeFloat(thresholdLower);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);

            // The ChromaKey header comes after all base fields. Without the tag, the older layout
            // holds only thresholdLower, so reading rewinds and takes just that. Mode and
            // thresholdUpper then keep their initial values, CHROMA_MODE1 and NaN.
            int pos = in.dataPosition();
            String tag = in.readString();
            if (VER_TAG.equals(tag)) {
                int ver = in.readInt();
                if (ver >= 1) {
                    mode = in.readInt();
                    thresholdUpper = in.readFloat();
                }

            } else {
                in.setDataPosition(pos);
            }
            thresholdLower = in.readFloat();

        }

        public static final Parcelable.Creator<ChromaKey> CREATOR = new Parcelable.Creator<ChromaKey>() {
            @Override
            public ChromaKey createFromParcel(Parcel source) {
                return new ChromaKey(source);
            }

            @Override
            public ChromaKey[] newArray(int size) {
                return new ChromaKey[size];
            }
        };


        @Override
        public ChromaKey copy() {
            // The thresholds are assigned directly rather than through the setters, because
            // setThresholdLower would halve the already halved stored value a second time.
            ChromaKey config = this instanceof AutoKeying ? new AutoKeying() : new ChromaKey(getColor());
            copyAll(this, config);
            config.thresholdLower = thresholdLower;
            config.thresholdUpper = thresholdUpper;
            config.mode = mode;
            return config;
        }


        @Override
        public VisualFilterConfig setId(int id) {
            // The id stays 65560, as set by the constructor; every id passed here is ignored.
            return this;
        }
    }


    /**
     * The type Face adjustment.
     */
    public static class FaceAdjustment extends VisualFilterConfig {

        private float faceLift;
        private float bigEyes;

        private PointF[] facePoints;

        /**
         * Instantiates a new Face adjustment.
         */
        public FaceAdjustment() {
            // Starts with the float default at 0 and 11 placeholder points, so build always has
            // points to send.
            super(65566, 0f);
            setFacePoints(null);
        }

        /**
         * Copy value face adjustment.
         *
         * @param src the src
         * @return the face adjustment
         */
        public FaceAdjustment copyValue(FaceAdjustment src) {

            // Only the face values are taken from src; the id and base parameters are left as they
            // are.
            faceLift = src.faceLift;
            bigEyes = src.bigEyes;
            setFacePoints(src.facePoints);
            return this;
        }

        /**
         * 面部拉升
         *
         * @param face_lift the face lift
         * @return the face adjustment
         */
        public FaceAdjustment setFaceLift(float face_lift) {
            faceLift = face_lift;
            return this;
        }

        /**
         * 大眼
         *
         * @param big_eyes 大眼化幅度
         * @return the face adjustment
         */
        public FaceAdjustment setBigEyes(float big_eyes) {
            bigEyes = big_eyes;
            return this;
        }

        /**
         * Gets face lift.
         *
         * @return the face lift
         */
        public float getFaceLift() {
            return faceLift;
        }

        /**
         * 大眼
         *
         * @return the big eyes
         */
        public float getBigEyes() {
            return bigEyes;
        }

        /**
         * Gets feature points.
         *
         * @return 面部点位
         */
        public PointF[] getFacePoints() {
            return facePoints;
        }

        /**
         * Sets feature.
         *
         * @param facePoints 面部点位；为空或少于11个时使用11个默认点
         * @return the face adjustment
         */
        public FaceAdjustment setFacePoints(PointF[] facePoints) {
            // Fewer than 11 points are replaced by 11 default points, not padded. Longer arrays
            // are copied, but the copy is shallow, so the PointF objects are still shared with the
            // caller.
            if (facePoints == null || facePoints.length < 11) {
                this.facePoints = new PointF[11];
                Arrays.fill(this.facePoints, new PointF());
            } else {
                this.facePoints = Arrays.copyOf(facePoints, facePoints.length);
            }
            return this;
        }

        /**
         * build
         *
         * @return build
         */
        @Override
        public VisualM.FilterParams build() {
            VisualM.FilterParams params = super.build();
            params.putFloat("faceLift", faceLift);
            params.putFloat("bigeyes", bigEyes);

            // One key per stored point, from location0 up to location(n-1).
            for (int i = 0; i != facePoints.length; ++i) {
                params.putPointF("location" + i, facePoints[i]);
            }
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(faceLift);
            dest.writeFloat(bigEyes);
            dest.writeTypedArray(facePoints, flags);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            faceLift = in.readFloat();
            bigEyes = in.readFloat();
            facePoints = in.createTypedArray(PointF.CREATOR);
        }

        public static final Parcelable.Creator<FaceAdjustment> CREATOR = new Parcelable.Creator<FaceAdjustment>() {
            @Override
            public FaceAdjustment createFromParcel(Parcel source) {
                return new FaceAdjustment(source);
            }

            @Override
            public FaceAdjustment[] newArray(int size) {
                return new FaceAdjustment[size];
            }
        };

        FaceAdjustment(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public FaceAdjustment copy() {
            FaceAdjustment config = new FaceAdjustment();
            copyAll(this, config);
            config.faceLift = faceLift;
            config.bigEyes = bigEyes;
            // setFacePoints gives the copy its own array rather than sharing the source's.
            config.setFacePoints(facePoints);
            return config;
        }
    }


    /**
     * The fine face shaping (face width, forehead, chin, nose, eyes, lips, mouth, smile), each a
     * strength applied to the face found at the given points; faceRatio is the width to height of
     * the picture the points are in.
     */
    public static class FaceAdjustmentExtra extends VisualFilterConfig {

        private float faceWidth;
        private float forehead;
        private float chinWidth;
        private float chinHeight;
        private float noseWidth;
        private float noseHeight;
        private float eyeSlant;
        private float eyeDistance;
        private float eyeWidth;
        private float eyeHeight;
        private float lipUpper;
        private float lipLower;
        private float mouthWidth;
        private float smile;
        private float faceRatio;
        private PointF[] facePoints;

        public FaceAdjustmentExtra() {
            // Starts with every strength at 0, which leaves the face as it is.
            super(65567, 0f);
        }

        public FaceAdjustmentExtra setFaceWidth(float faceWidth) {
            this.faceWidth = faceWidth;
            return this;
        }

        public float getFaceWidth() {
            return faceWidth;
        }

        public FaceAdjustmentExtra setForehead(float forehead) {
            this.forehead = forehead;
            return this;
        }

        public float getForehead() {
            return forehead;
        }

        public FaceAdjustmentExtra setChinWidth(float chinWidth) {
            this.chinWidth = chinWidth;
            return this;
        }

        public float getChinWidth() {
            return chinWidth;
        }

        public FaceAdjustmentExtra setChinHeight(float chinHeight) {
            this.chinHeight = chinHeight;
            return this;
        }

        public float getChinHeight() {
            return chinHeight;
        }

        public FaceAdjustmentExtra setNoseWidth(float noseWidth) {
            this.noseWidth = noseWidth;
            return this;
        }

        public float getNoseWidth() {
            return noseWidth;
        }

        public FaceAdjustmentExtra setNoseHeight(float noseHeight) {
            this.noseHeight = noseHeight;
            return this;
        }

        public float getNoseHeight() {
            return noseHeight;
        }

        public FaceAdjustmentExtra setEyeSlant(float eyeSlant) {
            this.eyeSlant = eyeSlant;
            return this;
        }

        public float getEyeSlant() {
            return eyeSlant;
        }

        public FaceAdjustmentExtra setEyeDistance(float eyeDistance) {
            this.eyeDistance = eyeDistance;
            return this;
        }

        public float getEyeDistance() {
            return eyeDistance;
        }

        public FaceAdjustmentExtra setEyeWidth(float eyeWidth) {
            this.eyeWidth = eyeWidth;
            return this;
        }

        public float getEyeWidth() {
            return eyeWidth;
        }

        public FaceAdjustmentExtra setEyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public float getEyeHeight() {
            return eyeHeight;
        }

        public FaceAdjustmentExtra setLipUpper(float lipUpper) {
            this.lipUpper = lipUpper;
            return this;
        }

        public float getLipUpper() {
            return lipUpper;
        }

        public FaceAdjustmentExtra setLipLower(float lipLower) {
            this.lipLower = lipLower;
            return this;
        }

        public float getLipLower() {
            return lipLower;
        }

        public FaceAdjustmentExtra setMouthWidth(float mouthWidth) {
            this.mouthWidth = mouthWidth;
            return this;
        }

        public float getMouthWidth() {
            return mouthWidth;
        }

        public FaceAdjustmentExtra setSmile(float smile) {
            this.smile = smile;
            return this;
        }

        public float getSmile() {
            return smile;
        }

        public FaceAdjustmentExtra setFaceRatio(float faceRatio) {
            this.faceRatio = faceRatio;
            return this;
        }

        /**
         * Keeps a copy of the array (the points themselves are shared); null means no face.
         */
        public FaceAdjustmentExtra setFacePoints(PointF[] facePoints) {
            this.facePoints = facePoints == null ? null : Arrays.copyOf(facePoints, facePoints.length);
            return this;
        }

        @Override
        public VisualM.FilterParams build() {
            VisualM.FilterParams params = super.build();
            params.putFloat("faceWidth", faceWidth);
            params.putFloat("forehead", forehead);
            params.putFloat("chinWidth", chinWidth);
            params.putFloat("chinHeight", chinHeight);
            params.putFloat("noseWidth", noseWidth);
            params.putFloat("noseHeight", noseHeight);
            params.putFloat("eyeSlant", eyeSlant);
            params.putFloat("eyeDistance", eyeDistance);
            params.putFloat("eyeWidth", eyeWidth);
            params.putFloat("eyeHeight", eyeHeight);
            params.putFloat("lipUpper", lipUpper);
            params.putFloat("lipLower", lipLower);
            params.putFloat("mouthWidth", mouthWidth);
            params.putFloat("smile", smile);
            params.putFloat("faceRatio", faceRatio);
            if (facePoints != null) {
                for (int i = 0; i != facePoints.length; ++i) {
                    params.putPointF("location" + i, facePoints[i]);
                }
            }
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(faceWidth);
            dest.writeFloat(forehead);
            dest.writeFloat(chinWidth);
            dest.writeFloat(chinHeight);
            dest.writeFloat(noseWidth);
            dest.writeFloat(noseHeight);
            dest.writeFloat(eyeSlant);
            dest.writeFloat(eyeDistance);
            dest.writeFloat(eyeWidth);
            dest.writeFloat(eyeHeight);
            dest.writeFloat(lipUpper);
            dest.writeFloat(lipLower);
            dest.writeFloat(mouthWidth);
            dest.writeFloat(smile);
            dest.writeFloat(faceRatio);
            dest.writeTypedArray(facePoints, flags);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            faceWidth = in.readFloat();
            forehead = in.readFloat();
            chinWidth = in.readFloat();
            chinHeight = in.readFloat();
            noseWidth = in.readFloat();
            noseHeight = in.readFloat();
            eyeSlant = in.readFloat();
            eyeDistance = in.readFloat();
            eyeWidth = in.readFloat();
            eyeHeight = in.readFloat();
            lipUpper = in.readFloat();
            lipLower = in.readFloat();
            mouthWidth = in.readFloat();
            smile = in.readFloat();
            faceRatio = in.readFloat();
            facePoints = in.createTypedArray(PointF.CREATOR);
        }

        public static final Parcelable.Creator<FaceAdjustmentExtra> CREATOR = new Parcelable.Creator<FaceAdjustmentExtra>() {
            @Override
            public FaceAdjustmentExtra createFromParcel(Parcel source) {
                return new FaceAdjustmentExtra(source);
            }

            @Override
            public FaceAdjustmentExtra[] newArray(int size) {
                return new FaceAdjustmentExtra[size];
            }
        };

        FaceAdjustmentExtra(Parcel in) {
            readFromParcel(in);
        }

        @Override
        public FaceAdjustmentExtra copy() {
            FaceAdjustmentExtra config = new FaceAdjustmentExtra();
            copyAll(this, config);
            config.faceWidth = faceWidth;
            config.forehead = forehead;
            config.chinWidth = chinWidth;
            config.chinHeight = chinHeight;
            config.noseWidth = noseWidth;
            config.noseHeight = noseHeight;
            config.eyeSlant = eyeSlant;
            config.eyeDistance = eyeDistance;
            config.eyeWidth = eyeWidth;
            config.eyeHeight = eyeHeight;
            config.lipUpper = lipUpper;
            config.lipLower = lipLower;
            config.mouthWidth = mouthWidth;
            config.smile = smile;
            config.faceRatio = faceRatio;
            config.setFacePoints(facePoints);
            return config;
        }
    }

    /**
     * Anti-shake of a clip: with analyze set, an export of the clip writes the motion it finds to
     * trfPath; otherwise the clip is steadied from the motion read from trfPath. grade is the
     * strength, 0 (off) to 3; the stronger, the more of the frame's edges is cropped.
     */
    public static class AntiShake implements Parcelable {
        private final boolean analyze;
        private final String trfPath;
        private int grade;

        public AntiShake(boolean analyze, String trfPath) {
            this.analyze = analyze;
            this.trfPath = trfPath;
        }

        protected AntiShake(Parcel in) {
            analyze = in.readByte() != 0;
            trfPath = in.readString();
            grade = in.readInt();
        }

        public static final Creator<AntiShake> CREATOR = new Creator<AntiShake>() {
            @Override
            public AntiShake createFromParcel(Parcel in) {
                return new AntiShake(in);
            }

            @Override
            public AntiShake[] newArray(int size) {
                return new AntiShake[size];
            }
        };

        public boolean isAnalyze() {
            return analyze;
        }

        public String getTrfPath() {
            return trfPath;
        }

        public int getGrade() {
            return grade;
        }

        public void setGrade(int grade) {
            this.grade = grade;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (analyze ? 1 : 0));
            dest.writeString(trfPath);
            dest.writeInt(grade);
        }
    }

    /**
     * Highlight and shadow toning (split tone) of the toning panel's advanced page: a colour and
     * its strength (0..1, 0 none) for the highlights and for the shadows. Its id is the one
     * EffectAssetLoader maps to the registered lightshadow effect.
     */
    public static class HighLightShadow extends VisualFilterConfig {
        private int highlightColor, shadowColor;
        private float highlightValue, shadowValue;

        public HighLightShadow() {
            super(66072);
        }

        HighLightShadow(Parcel in) {
            readFromParcel(in);
        }

        public HighLightShadow setHighlight(int color, float value) {
            highlightColor = color;
            highlightValue = value;
            return this;
        }

        public HighLightShadow setShadow(int color, float value) {
            shadowColor = color;
            shadowValue = value;
            return this;
        }

        public int getHighlightColor() {
            return highlightColor;
        }

        public float getHighlightValue() {
            return highlightValue;
        }

        public int getShadowColor() {
            return shadowColor;
        }

        public float getShadowValue() {
            return shadowValue;
        }

        @Override
        public VisualM.FilterParams build() {
            VisualM.FilterParams params = super.build();
            params.putInt("highlightcolor", highlightColor);
            params.putFloat("highlight", highlightValue);
            params.putInt("shadowcolor", shadowColor);
            params.putFloat("shadow", shadowValue);
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(highlightColor);
            dest.writeFloat(highlightValue);
            dest.writeInt(shadowColor);
            dest.writeFloat(shadowValue);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            highlightColor = in.readInt();
            highlightValue = in.readFloat();
            shadowColor = in.readInt();
            shadowValue = in.readFloat();
        }

        @Override
        public HighLightShadow copy() {
            HighLightShadow config = new HighLightShadow();
            config.copyValues(this);
            return config.setHighlight(highlightColor, highlightValue).setShadow(shadowColor, shadowValue);
        }

        public static final Parcelable.Creator<HighLightShadow> CREATOR = new Parcelable.Creator<HighLightShadow>() {
            @Override
            public HighLightShadow createFromParcel(Parcel source) {
                return new HighLightShadow(source);
            }

            @Override
            public HighLightShadow[] newArray(int size) {
                return new HighLightShadow[size];
            }
        };
    }

    /**
     * Mosaic over the clip: square blocks, or strips when strip is set.
     */
    public static class Pixelate extends VisualFilterConfig {
        private boolean strip;

        public Pixelate() {
            this(false);
        }

        public Pixelate(boolean strip) {
            super(FILTER_ID_PIXELATE);
            this.strip = strip;
        }

        Pixelate(Parcel in) {
            readFromParcel(in);
        }

        public boolean isStrip() {
            return strip;
        }

        public Pixelate setStrip(boolean strip) {
            this.strip = strip;
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeByte((byte) (strip ? 1 : 0));
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            strip = in.readByte() != 0;
        }

        @Override
        public Pixelate copy() {
            Pixelate config = new Pixelate(strip);
            copyAll(this, config);
            return config;
        }

        public static final Parcelable.Creator<Pixelate> CREATOR = new Parcelable.Creator<Pixelate>() {
            @Override
            public Pixelate createFromParcel(Parcel source) {
                return new Pixelate(source);
            }

            @Override
            public Pixelate[] newArray(int size) {
                return new Pixelate[size];
            }
        };
    }

    /**
     * Keying whose key colour is not picked by the user but taken from the picture itself.
     */
    public static class AutoKeying extends ChromaKey {
        public AutoKeying() {
            super(0);
        }

        AutoKeying(Parcel in) {
            super(in);
        }

        public static final Parcelable.Creator<AutoKeying> CREATOR = new Parcelable.Creator<AutoKeying>() {
            @Override
            public AutoKeying createFromParcel(Parcel source) {
                return new AutoKeying(source);
            }

            @Override
            public AutoKeying[] newArray(int size) {
                return new AutoKeying[size];
            }
        };
    }

    /**
     * Curves of the toning panel's advanced page: for all channels (0), red (1), green (2) and blue
     * (3), the output level (0..1) at five inputs 0, 0.25, 0.5, 0.75 and 1; unchanged it is the
     * straight line. Its id is the one EffectAssetLoader maps to the registered rgb effect.
     */
    public static class RGB extends VisualFilterConfig {
        public static final int POINTS = 5;
        private static final String[] CHANNELS = {"rgb", "red", "green", "blue"};
        private float[] levels = new float[CHANNELS.length * POINTS];

        public RGB() {
            super(66071);
            for (int i = 0; i < levels.length; i++) {
                levels[i] = (i % POINTS) / (POINTS - 1f);
            }
        }

        RGB(Parcel in) {
            readFromParcel(in);
        }

        public RGB setLevel(int channel, int point, float level) {
            levels[channel * POINTS + point] = level;
            return this;
        }

        public float getLevel(int channel, int point) {
            return levels[channel * POINTS + point];
        }

        @Override
        public VisualM.FilterParams build() {
            VisualM.FilterParams params = super.build();
            for (int i = 0; i < levels.length; i++) {
                params.putFloat(CHANNELS[i / POINTS] + (i % POINTS), levels[i]);
            }
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloatArray(levels);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            levels = in.createFloatArray();
        }

        @Override
        public RGB copy() {
            RGB config = new RGB();
            config.copyValues(this);
            config.levels = levels.clone();
            return config;
        }

        public static final Parcelable.Creator<RGB> CREATOR = new Parcelable.Creator<RGB>() {
            @Override
            public RGB createFromParcel(Parcel source) {
                return new RGB(source);
            }

            @Override
            public RGB[] newArray(int size) {
                return new RGB[size];
            }
        };
    }

    /**
     * Hue, saturation and lightness (each -1..1, 0 unchanged) per colour of the toning panel's
     * advanced page: red, orange, yellow, green, cyan, blue, purple, magenta. Its id is the one
     * EffectAssetLoader maps to the registered hsl effect.
     */
    public static class Hsl extends VisualFilterConfig {
        private static final String[] COLORS = {"red", "orange", "yellow", "green", "cyan", "blue", "purple", "magenta"};
        public static final int COLOR_COUNT = COLORS.length;
        private float[] values = new float[COLOR_COUNT * 3];

        public Hsl() {
            super(66070);
        }

        Hsl(Parcel in) {
            readFromParcel(in);
        }

        public Hsl set(int color, float hue, float saturation, float lightness) {
            values[color * 3] = hue;
            values[color * 3 + 1] = saturation;
            values[color * 3 + 2] = lightness;
            return this;
        }

        public float getHue(int color) {
            return values[color * 3];
        }

        public float getSaturation(int color) {
            return values[color * 3 + 1];
        }

        public float getLightness(int color) {
            return values[color * 3 + 2];
        }

        @Override
        public VisualM.FilterParams build() {
            VisualM.FilterParams params = super.build();
            for (int i = 0; i < COLOR_COUNT; i++) {
                params.putFloat(COLORS[i] + "_hue", values[i * 3]);
                params.putFloat(COLORS[i] + "_saturation", values[i * 3 + 1]);
                params.putFloat(COLORS[i] + "_lightness", values[i * 3 + 2]);
            }
            return params;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloatArray(values);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            values = in.createFloatArray();
        }

        @Override
        public Hsl copy() {
            Hsl config = new Hsl();
            config.copyValues(this);
            config.values = values.clone();
            return config;
        }

        public static final Parcelable.Creator<Hsl> CREATOR = new Parcelable.Creator<Hsl>() {
            @Override
            public Hsl createFromParcel(Parcel source) {
                return new Hsl(source);
            }

            @Override
            public Hsl[] newArray(int size) {
                return new Hsl[size];
            }
        };
    }

    /**
     * A clip shown as a 360 degree panorama: the view's zoom and the frame's aspect, and where the
     * view looks (rotation about x and y).
     */
    public static class Panorama extends VisualFilterConfig {
        private float scale = 1;
        private float aspect = 1;
        private float rotateX;
        private float rotateY;

        public Panorama() {
            super(FILTER_ID_NORMAL);
        }

        Panorama(Parcel in) {
            readFromParcel(in);
        }

        public Panorama setScale(float scale, float aspect) {
            this.scale = scale;
            this.aspect = aspect;
            return this;
        }

        public float getScale() {
            return scale;
        }

        public Panorama setRotate(float rotateX, float rotateY) {
            this.rotateX = rotateX;
            this.rotateY = rotateY;
            return this;
        }

        public float getRotateX() {
            return rotateX;
        }

        public float getRotateY() {
            return rotateY;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(scale);
            dest.writeFloat(aspect);
            dest.writeFloat(rotateX);
            dest.writeFloat(rotateY);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            scale = in.readFloat();
            aspect = in.readFloat();
            rotateX = in.readFloat();
            rotateY = in.readFloat();
        }

        @Override
        public Panorama copy() {
            Panorama config = new Panorama();
            copyAll(this, config);
            return config.setScale(scale, aspect).setRotate(rotateX, rotateY);
        }

        public static final Parcelable.Creator<Panorama> CREATOR = new Parcelable.Creator<Panorama>() {
            @Override
            public Panorama createFromParcel(Parcel source) {
                return new Panorama(source);
            }

            @Override
            public Panorama[] newArray(int size) {
                return new Panorama[size];
            }
        };
    }

    /**
     * Blur of a clip: gaussian over the whole frame, edges (sharp within innerRadius of the
     * centre) or radial about the centre; intensity 0..1, centre in fractions of the frame. The
     * frame list holds the blur at the clip's motion keyframes.
     */
    public static class BlurConfig extends VisualFilterConfig {
        public enum BlurType {
            GAUSSIAN, EDGES, RADIAL
        }

        private BlurType blurType;
        private float intensity;
        private float innerRadius;
        private PointF centerPointF = new PointF(0.5f, 0.5f);
        private List<BlurKeyframe> frameList;

        public BlurConfig(BlurType blurType) {
            super(FILTER_ID_GAUSSIAN_BLUR);
            this.blurType = blurType;
        }

        BlurConfig(Parcel in) {
            readFromParcel(in);
        }

        public BlurType getBlurType() {
            return blurType;
        }

        public float getIntensity() {
            return intensity;
        }

        public BlurConfig setIntensity(float intensity) {
            this.intensity = intensity;
            return this;
        }

        public float getInnerRadius() {
            return innerRadius;
        }

        public BlurConfig setInnerRadius(float innerRadius) {
            this.innerRadius = innerRadius;
            return this;
        }

        public PointF getCenterPointF() {
            return centerPointF;
        }

        public BlurConfig setCenterPointF(float x, float y) {
            centerPointF = new PointF(x, y);
            return this;
        }

        public BlurConfig setCenterPointF(PointF center) {
            return setCenterPointF(center.x, center.y);
        }

        /**
         * The blur at the clip's motion keyframes; null for one blur over the whole clip.
         */
        public BlurConfig setFrameList(List<BlurKeyframe> frameList) {
            this.frameList = frameList == null ? null : new ArrayList<>(frameList);
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(blurType == null ? -1 : blurType.ordinal());
            dest.writeFloat(intensity);
            dest.writeFloat(innerRadius);
            dest.writeFloat(centerPointF.x);
            dest.writeFloat(centerPointF.y);
            dest.writeTypedList(frameList);
        }

        @Override
        protected void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            int type = in.readInt();
            blurType = type < 0 ? null : BlurType.values()[type];
            intensity = in.readFloat();
            innerRadius = in.readFloat();
            centerPointF = new PointF(in.readFloat(), in.readFloat());
            frameList = in.createTypedArrayList(BlurKeyframe.CREATOR);
        }

        @Override
        public BlurConfig copy() {
            BlurConfig config = new BlurConfig(blurType);
            copyAll(this, config);
            config.intensity = intensity;
            config.innerRadius = innerRadius;
            config.centerPointF = new PointF(centerPointF.x, centerPointF.y);
            return config.setFrameList(frameList);
        }

        public static final Parcelable.Creator<BlurConfig> CREATOR = new Parcelable.Creator<BlurConfig>() {
            @Override
            public BlurConfig createFromParcel(Parcel source) {
                return new BlurConfig(source);
            }

            @Override
            public BlurConfig[] newArray(int size) {
                return new BlurConfig[size];
            }
        };
    }
}
