/*
 * Holds one set of picture-adjustment values for the camera filter: a lookup filter choice (sort
 * id, menu index, config), optional skin settings, and toning values such as brightness, contrast,
 * exposure, temperature, vignette, HSL, RGB and highlight/shadow. Brightness, contrast,
 * saturation, sharpen, white and vignette use NaN to mean "not set", while exposure, temperature,
 * tint and the shadow/fade group start at 0. reset clears only the toning values. copy builds a
 * new instance that shares the filter config and the HSL, RGB and highlight/shadow objects. The
 * Parcelable form writes a tag and version header before the fields, and the Parcel constructor
 * reads either that versioned layout or an older headerless one.
 */
package com.dalrivio.camera.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.publik.utils.FilterConfigHolder;

/**
 * 滤镜效果
 */
@Keep
public class IMediaParamImp implements Parcelable, FilterConfigHolder {
    /**
     * Marker for "no vignette chosen"; both field initialisation and reset restore mVignetteId to
     * this value.
     */
    public static final int NO_VIGNETTEDID = -1;
    private float mExposure;
    private float mTemperature;
    private float mTintValue;
    /**
     * NaN here means the adjustment was never set, and isValid tests for exactly that; 0 would
     * instead be taken as a real value.
     */
    private float mBrightness = Float.NaN;
    private float mContrast = Float.NaN;
    private float mSaturation = Float.NaN;
    private float mSharpen = Float.NaN;
    /**
     * Although unused by callers, it is still written and read in the parcel body, so removing it
     * would shift every later field in that layout.
     */
    @Deprecated
    private float mWhite = Float.NaN; // 废弃，不需要再传入
    private float mVignette = Float.NaN;
    private int mVignetteId =NO_VIGNETTEDID ;
    private VisualFilterConfig.Hsl mHsl;
    private VisualFilterConfig.RGB mRgb;
    private VisualFilterConfig.HighLightShadow mHighLightShadow;

    public VisualFilterConfig.Hsl getHsl() {
        return mHsl;
    }

    public void setHsl(VisualFilterConfig.Hsl hsl) {
        mHsl = hsl;
    }

    public VisualFilterConfig.RGB getRgb() {
        return mRgb;
    }

    public void setRgb(VisualFilterConfig.RGB rgb) {
        mRgb = rgb;
    }

    public VisualFilterConfig.HighLightShadow getHighLightShadow() {
        return mHighLightShadow;
    }

    public void setHighLightShadow(VisualFilterConfig.HighLightShadow highLightShadow) {
        mHighLightShadow = highLightShadow;
    }

    /**
     * These five values are kept by copy and cleared by reset, but writeToParcel does not write
     * them, so a parcel round trip returns them as 0.
     */
    private float mShadowsValue;//暗部亮度
    private float mLightSensation;//白噪
    private float mHighlightsValue;//亮部亮度
    private float mGraininess;//噪点
    private float mFade;//褪色;

    public int getVignetteId() {
        return mVignetteId;
    }

    public void setVignetteId(int vignetteId) {
        this.mVignetteId = vignetteId;
    }

    public float getShadowsValue() {
        return mShadowsValue;
    }

    public void setShadowsValue(float shadowsValue) {
        this.mShadowsValue = shadowsValue;
    }
    public float getLightSensation() {
        return mLightSensation;
    }
    public void setLightSensation(float lightSensation) {
        this.mLightSensation = lightSensation;
    }

    public float getHighlightsValue() {
        return mHighlightsValue;
    }
    public void setHighlightsValue(float highlightsValue) {
        this.mHighlightsValue = highlightsValue;
    }

    public float getGraininess() {
        return mGraininess;
    }
    public void setGraininess(float graininess) {
        this.mGraininess = graininess;
    }

    public float getFade() {
        return mFade;
    }
    public void setFade(float fade) {
        this.mFade = fade;
    }

    public float getExposure() {
        return mExposure;
    }

    public void setExposure(float exposure) {
        this.mExposure = exposure;
    }

    public float getVignette() {
        return mVignette;
    }

    public void setVignette(float mVignette) {
        this.mVignette = mVignette;
    }

    private VisualFilterConfig lookupConfig;// 滤镜配置
    private int nFilterMenuIndex = 0;
    private String mFilterSortId;// id

    private VisualFilterConfig.SkinBeauty mSkinBeauty;

    public VisualFilterConfig.SkinBeauty getBeauty() {
        return mSkinBeauty;
    }

    public void setBeauty(VisualFilterConfig.SkinBeauty beauty) {
        this.mSkinBeauty = beauty;
    }

    /**
     * 0 为默认值
     */
    public int getFilterIndex() {
        return nFilterMenuIndex;
    }

    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    /**
     * Returns true as soon as any one of the six values is not NaN. mExposure and mTemperature
     * start at 0 rather than NaN, so they count as set unless assigned NaN explicitly.
     */
    public boolean isValid() {
        boolean isValid = !Float.isNaN(mBrightness) ||
                !Float.isNaN(mExposure) ||
                !Float.isNaN(mContrast) ||
                !Float.isNaN(mSaturation) ||

                !Float.isNaN(mTemperature) ||
                !Float.isNaN(mSharpen);

        return isValid;
    }

    public IMediaParamImp() {
    }

    /**
     * Puts the toning adjustments back to a new instance's values; the filter and skin settings
     * stay.
     */
    public void reset() {
        // Restores the same defaults the field initialisers use: NaN for the NaN-coded group, 0
        // for exposure, temperature, tint and the shadow/fade group, and null for the three
        // composite objects.
        mBrightness = mContrast = mSaturation = mSharpen = mWhite = mVignette = Float.NaN;
        mVignetteId = NO_VIGNETTEDID;
        mHsl = null;
        mRgb = null;
        mHighLightShadow = null;
        mExposure = mTemperature = mTintValue = 0;
        mShadowsValue = mLightSensation = mHighlightsValue = mGraininess = mFade = 0;
    }

    /**
     * Goes through the three-argument constructor so the filter id, index and lookupConfig carry
     * over. The object fields mHsl, mRgb, mHighLightShadow and lookupConfig are assigned by
     * reference, so the copy and the original point at the same instances.
     */
    public IMediaParamImp copy() {
        IMediaParamImp imp = new IMediaParamImp(mFilterSortId, nFilterMenuIndex, lookupConfig);
        imp.mBrightness = mBrightness;
        imp.mContrast = mContrast;
        imp.mSaturation = mSaturation;
        imp.mSharpen = mSharpen;
        imp.mWhite = mWhite;
        imp.mVignette = mVignette;
        imp.mVignetteId = mVignetteId;
        imp.mHsl = mHsl;
        imp.mRgb = mRgb;
        imp.mHighLightShadow = mHighLightShadow;

        imp.mShadowsValue = mShadowsValue;
        imp.mLightSensation = mLightSensation;
        imp.mHighlightsValue = mHighlightsValue;
        imp.mGraininess = mGraininess;
        imp.mFade = mFade;

        imp.mExposure = mExposure;

        // A null skin setting stays null in the copy; otherwise the copy gets whatever
        // SkinBeauty.copy() returns instead of the same reference.
        if (mSkinBeauty != null) {
            imp.mSkinBeauty = mSkinBeauty.copy();
        }
        imp.mTemperature = mTemperature;

        imp.mTintValue = mTintValue;

        return imp;
    }

    public IMediaParamImp(String filterSortId, int filterIndex, VisualFilterConfig lookupConfig) {
        this.mFilterSortId = filterSortId;
        this.nFilterMenuIndex = filterIndex;
        this.lookupConfig = lookupConfig;
    }

    public String getFilterSortId() {
        return mFilterSortId;
    }

    public float getBrightness() {
        return mBrightness;
    }

    public void setBrightness(float brightness) {
        this.mBrightness = brightness;
    }

    public float getContrast() {
        return mContrast;
    }

    public void setContrast(float contrast) {
        this.mContrast = contrast;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public void setSaturation(float saturation) {
        this.mSaturation = saturation;
    }

    public float getSharpen() {
        return mSharpen;
    }

    public void setSharpen(float sharpen) {
        this.mSharpen = sharpen;
    }
    public void setFilterIndex(int filterIndex) {
        this.nFilterMenuIndex = filterIndex;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
    }

    public void setFilterSortId(String filterSortId) {
        this.mFilterSortId = filterSortId;
    }
    public float getTemperature() {
        return mTemperature;
    }
    public void setTemperature(float temperature) {
        this.mTemperature = temperature;
    }
    /**
     * @return -1 when no colour temperature is set (NaN), else 0 (the temperature filter applies)
     */
    public int getTemperatureMode() {
        return Float.isNaN(mTemperature) ? -1 : 0;
    }
    public float getTintValue() {
        return mTintValue;
    }
    public void setTintValue(float tintValue) {
        this.mTintValue = tintValue;
    }
    @Override
    public String toString() {
        return "IMediaParamImp{" +
                "mBrightness=" + mBrightness +
                ", mContrast=" + mContrast +
                ", mSaturation=" + mSaturation +
                ", mSharpen=" + mSharpen +
                ", mWhite=" + mWhite +
                ", mVignette=" + mVignette +
                ", mVignetteId=" + mVignetteId +
                ", nFilterMenuIndex=" + nFilterMenuIndex +
                ", mFilterSortId='" + mFilterSortId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header (tag, VER, then exposure, temperature, tint, sort id, skin) must stay in the
        // exact order that the Parcel constructor's version checks expect. The body after it must
        // keep the legacy headerless order. mHsl, mRgb and mHighLightShadow are not written.
        final String STR_VER = VER_TAG;
        dest.writeString(STR_VER);
        dest.writeInt(VER);
        dest.writeFloat(mExposure);
        dest.writeFloat(mTemperature);
        dest.writeFloat(mTintValue);
        dest.writeString(mFilterSortId);
        // Parcel.writeParcelable accepts null and records a null marker, so an instance without
        // skin settings reads back with mSkinBeauty null.
        dest.writeParcelable(mSkinBeauty, flags);

        dest.writeFloat(mBrightness);
        dest.writeFloat(mContrast);
        dest.writeFloat(mSaturation);
        dest.writeFloat(mSharpen);
        dest.writeFloat(mWhite);
        dest.writeFloat(mVignette);
        dest.writeInt(mVignetteId);
        dest.writeInt(nFilterMenuIndex);
        // Written only to hold its slot in the legacy body layout, so that lookupConfig stays at
        // the position readers expect.
        dest.writeInt(mCurrentFilterType);
        dest.writeParcelable(lookupConfig, flags);
    }

    /**
     * Saves the start position so a parcel without the tag can be rewound. For example, a version
     * 2 parcel holds tag, 2, sort id and skin, then the body. It skips the exposure (ver >= 4) and
     * temperature/tint (ver >= 3) reads, because those values were never written in that layout.
     */
    protected IMediaParamImp(Parcel in) {
        final int startIndex = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            final int ver = in.readInt();
            // The checks run from newest to oldest because newer fields were added at the front of
            // the header; each check reads only what a writer of that version put there.
            if (ver >= 4) {
                mExposure = in.readFloat();
            }
            if (ver >= 3) {
                mTemperature = in.readFloat();
                mTintValue = in.readFloat();
            }
            if (ver >= 2) {
                mFilterSortId = in.readString();
            }

            if (ver >= 1) {
                mSkinBeauty = in.readParcelable(VisualFilterConfig.SkinBeauty.class.getClassLoader());
            }
        } else {
            // 旧格式没有版本头，回到起始位置读取
            in.setDataPosition(startIndex);
        }
        // Both paths reach this point with the cursor at the start of the legacy body, which every
        // version writes in this same order.
        mBrightness = in.readFloat();
        mContrast = in.readFloat();
        mSaturation = in.readFloat();
        mSharpen = in.readFloat();

        mWhite = in.readFloat();
        mVignette = in.readFloat();
        mVignetteId = in.readInt();
        nFilterMenuIndex = in.readInt();
        mCurrentFilterType = in.readInt();
        lookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
    }

    /**
     * transient only affects Java serialization; Parcel reads and writes this int explicitly in
     * writeToParcel and the Parcel constructor.
     */
    @Deprecated // 废弃
    private transient int mCurrentFilterType = 0;

    /**
     * Android unparcels Parcelable types through this public static CREATOR field, so it must keep
     * this name and signature.
     */
    public static final Creator<IMediaParamImp> CREATOR = new Creator<IMediaParamImp>() {
        @Override
        public IMediaParamImp createFromParcel(Parcel in) {
            return new IMediaParamImp(in);
        }

        @Override
        public IMediaParamImp[] newArray(int size) {
            return new IMediaParamImp[size];
        }
    };
    /**
     * The writer always stamps this value. A new header field needs a higher number here and a
     * matching ver check in the Parcel constructor, or older parcels would be misread.
     */
    private static final int VER = 4;
    /**
     * Its presence as the first string tells the reader that a version header follows; any other
     * first string makes the reader rewind and use the legacy layout.
     */
    private static final String VER_TAG = "210204MediaParamImp";
}
