/*
 * Holds a clip's colour adjustments as thirteen floats that are NaN when unset, two mode ints, and
 * three engine config objects that are null when unset. It implements Parcelable: writeToParcel
 * writes the floats as one array in a fixed order, then the two modes, then the three configs, and
 * the Parcel constructor reads them back in exactly that order. copy rebuilds a separate instance
 * through that round trip, reset returns every field to its unset state, and isValid reports
 * whether anything is set. A new field must be added to the float array length, both parcel
 * methods, reset and isValid.
 */
package com.pelvovik.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VisualFilterConfig;

/**
 * The colour adjustments of a clip (toning): each value NaN while unset; two-way ones run from
 * -1 to 1, one-way ones from 0 to 1. HSL, RGB curves and highlight/shadow are engine configs.
 */
public class IMediaParamImp implements Parcelable {
    /**
     * Mode value meaning no mode is chosen; it is also the initial and reset value.
     */
    public static final int NO_MODE = -1;

    private float brightness = Float.NaN;
    private float contrast = Float.NaN;
    private float saturation = Float.NaN;
    private float sharpen = Float.NaN;
    private float exposure = Float.NaN;
    private float temperature = Float.NaN;
    private float tint = Float.NaN;
    private float highlight = Float.NaN;
    private float shadow = Float.NaN;
    private float lightSensation = Float.NaN;
    private float fade = Float.NaN;
    private float graininess = Float.NaN;
    private float vignette = Float.NaN;
    private int vignetteMode = NO_MODE;
    private int temperatureMode = NO_MODE;
    private VisualFilterConfig.Hsl hsl;
    private VisualFilterConfig.RGB rgb;
    private VisualFilterConfig.HighLightShadow highLightShadow;

    public IMediaParamImp() {
    }

    protected IMediaParamImp(Parcel in) {
        // The length must equal the 13 floats written by writeToParcel; Parcel.readFloatArray
        // throws when the stored length differs.
        float[] v = new float[13];
        in.readFloatArray(v);
        brightness = v[0];
        contrast = v[1];
        saturation = v[2];
        sharpen = v[3];
        exposure = v[4];
        temperature = v[5];
        tint = v[6];
        highlight = v[7];
        shadow = v[8];
        lightSensation = v[9];
        fade = v[10];
        graininess = v[11];
        vignette = v[12];
        vignetteMode = in.readInt();
        temperatureMode = in.readInt();
        // The VisualFilterConfig class loader lets the parcel find these nested config classes; a
        // null written by writeParcelable reads back as null.
        hsl = in.readParcelable(VisualFilterConfig.class.getClassLoader());
        rgb = in.readParcelable(VisualFilterConfig.class.getClassLoader());
        highLightShadow = in.readParcelable(VisualFilterConfig.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the order the Parcel constructor assigns v[0]..v[12], so the two lists
        // must be changed together.
        dest.writeFloatArray(new float[]{brightness, contrast, saturation, sharpen, exposure, temperature,
                tint, highlight, shadow, lightSensation, fade, graininess, vignette});
        dest.writeInt(vignetteMode);
        dest.writeInt(temperatureMode);
        dest.writeParcelable(hsl, flags);
        dest.writeParcelable(rgb, flags);
        dest.writeParcelable(highLightShadow, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    /**
     * Parcelable requires this CREATOR; it rebuilds instances through the protected constructor.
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

    public IMediaParamImp copy() {
        // Parcel.obtain takes a parcel from the platform pool, and the finally block returns it
        // with recycle even if reading fails.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it is rewound to 0 before the constructor
            // reads.
            parcel.setDataPosition(0);
            // The configs are rebuilt from parcel data, so the copy gets new Hsl, RGB and
            // HighLightShadow objects rather than sharing them.
            return new IMediaParamImp(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Back to no adjustment.
     */
    public void reset() {
        // NaN is the unset marker that isValid and the getters rely on; 0 would count as a set
        // value.
        brightness = contrast = saturation = sharpen = exposure = temperature = tint = Float.NaN;
        highlight = shadow = lightSensation = fade = graininess = vignette = Float.NaN;
        vignetteMode = NO_MODE;
        temperatureMode = NO_MODE;
        hsl = null;
        rgb = null;
        highLightShadow = null;
    }

    /**
     * @return whether any adjustment is set
     */
    public boolean isValid() {
        for (float v : new float[]{brightness, contrast, saturation, sharpen, exposure, temperature, tint,
                highlight, shadow, lightSensation, fade, graininess, vignette}) {
            // NaN never equals itself, so only isNaN can tell a value apart from NaN; fade set to
            // 0 makes this return true, while all NaN with null configs gives false.
            if (!Float.isNaN(v)) {
                return true;
            }
        }
        return hsl != null || rgb != null || highLightShadow != null;
    }

    public float getBrightness() {
        // Unset values come back as NaN, so callers must test with Float.isNaN before using them.
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getSharpen() {
        return sharpen;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getTemperature() {
        return temperature;
    }

    /**
     * Sets the colour temperature; a set value makes the temperature filter apply.
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
        // temperatureMode has no setter of its own; it changes only here, in reset and from a
        // parcel, with 0 for a set value and NO_MODE for NaN.
        temperatureMode = Float.isNaN(temperature) ? NO_MODE : 0;
    }

    public int getTemperatureMode() {
        return temperatureMode;
    }

    public float getTint() {
        return tint;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    public float getHighlight() {
        return highlight;
    }

    public void setHighlight(float highlight) {
        this.highlight = highlight;
    }

    public float getShadow() {
        return shadow;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    public float getLightSensation() {
        return lightSensation;
    }

    public void setLightSensation(float lightSensation) {
        this.lightSensation = lightSensation;
    }

    public float getFade() {
        return fade;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public float getGraininess() {
        return graininess;
    }

    public void setGraininess(float graininess) {
        this.graininess = graininess;
    }

    public float getVignette() {
        return vignette;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public int getVignetteMode() {
        return vignetteMode;
    }

    public void setVignetteMode(int vignetteMode) {
        // Unlike the temperature mode, the vignette mode is stored independently of whether
        // vignette holds a value.
        this.vignetteMode = vignetteMode;
    }

    public VisualFilterConfig.Hsl getHsl() {
        return hsl;
    }

    public void setHsl(VisualFilterConfig.Hsl hsl) {
        // Stored as given, with no copy; copy() is what produces separate config objects.
        this.hsl = hsl;
    }

    public VisualFilterConfig.RGB getRgb() {
        return rgb;
    }

    public void setRgb(VisualFilterConfig.RGB rgb) {
        this.rgb = rgb;
    }

    public VisualFilterConfig.HighLightShadow getHighLightShadow() {
        return highLightShadow;
    }

    public void setHighLightShadow(VisualFilterConfig.HighLightShadow highLightShadow) {
        this.highLightShadow = highLightShadow;
    }
}
