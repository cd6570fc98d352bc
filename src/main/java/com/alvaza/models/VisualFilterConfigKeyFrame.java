package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * An effect's values at one moment (atTime, seconds from the effect's start). Between two
 * keyframes the values move linearly from one to the next.
 */
public class VisualFilterConfigKeyFrame extends VisualFilterConfig {
    private float atTime;

    public VisualFilterConfigKeyFrame(int id) {
        super(id);
    }

    protected VisualFilterConfigKeyFrame(Parcel in) {
        super(in);
    }

    public float getAtTime() {
        return atTime;
    }

    public VisualFilterConfigKeyFrame setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    /**
     * Takes the values of a config (the effect's own, for the stretches without keyframes).
     */
    public VisualFilterConfigKeyFrame setParam(VisualFilterConfig config) {
        copyValues(config);
        return this;
    }

    /**
     * Parameters of the stretch from this keyframe to the next: each value moves from this
     * keyframe's to the next one's.
     */
    public VisualM.FilterParams build(VisualFilterConfigKeyFrame next) {
        VisualM.FilterParams params = build();
        VisualFilterConfigKeyFrame end = next != null ? next : this;
        put(params, "default", getDefaultValue(), end.getDefaultValue());
        put(params, "brightness", getBrightness(), end.getBrightness());
        put(params, "contrast", getContrast(), end.getContrast());
        put(params, "exposure", getExposure(), end.getExposure());
        put(params, "saturation", getSaturation(), end.getSaturation());
        put(params, "whiteblance", getWhiteBalance(), end.getWhiteBalance());
        put(params, "sharpen", getSharpen(), end.getSharpen());
        return params;
    }

    private static void put(VisualM.FilterParams params, String key, float from, float to) {
        // A value unset at either end stays as build() put it.
        if (!Float.isNaN(from) && !Float.isNaN(to)) {
            params.putFloat(key, from, to, VisualM.Interpolator2.LINER);
        }
    }

    @Override
    public VisualFilterConfigKeyFrame copy() {
        VisualFilterConfigKeyFrame frame = new VisualFilterConfigKeyFrame(getId());
        frame.copyValues(this);
        frame.atTime = atTime;
        return frame;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(atTime);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        atTime = in.readFloat();
    }

    public static final Parcelable.Creator<VisualFilterConfigKeyFrame> CREATOR = new Parcelable.Creator<VisualFilterConfigKeyFrame>() {
        @Override
        public VisualFilterConfigKeyFrame createFromParcel(Parcel source) {
            return new VisualFilterConfigKeyFrame(source);
        }

        @Override
        public VisualFilterConfigKeyFrame[] newArray(int size) {
            return new VisualFilterConfigKeyFrame[size];
        }
    };
}
