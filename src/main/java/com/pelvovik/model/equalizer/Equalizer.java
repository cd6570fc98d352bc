package com.pelvovik.model.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The equalizer of a sound: its bands, and the preset it came from.
 */
public class Equalizer implements Parcelable {
    /** Centre frequencies (Hz) of the ten bands. */
    public static final int[] FREQUENCIES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    private EqualizerItem[] eq;
    /** "0" for one the user set, else the server id of the preset. */
    private String resourceId;
    private String localPath;

    /**
     * @param count how many times the ten bands repeat (1 for one set of bands); flat gains
     */
    public Equalizer(int count) {
        int n = Math.max(1, count) * FREQUENCIES.length;
        eq = new EqualizerItem[n];
        for (int i = 0; i < n; i++) {
            eq[i] = new EqualizerItem(FREQUENCIES[i % FREQUENCIES.length], 0f);
        }
    }

    protected Equalizer(Parcel in) {
        eq = in.createTypedArray(EqualizerItem.CREATOR);
        resourceId = in.readString();
        localPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(eq, flags);
        dest.writeString(resourceId);
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Equalizer> CREATOR = new Creator<Equalizer>() {
        @Override
        public Equalizer createFromParcel(Parcel in) {
            return new Equalizer(in);
        }

        @Override
        public Equalizer[] newArray(int size) {
            return new Equalizer[size];
        }
    };

    /**
     * Takes over another equalizer's bands and preset.
     */
    public void setEqualizer(Equalizer other) {
        if (other == null) {
            return;
        }
        eq = new EqualizerItem[other.eq.length];
        for (int i = 0; i < eq.length; i++) {
            eq[i] = new EqualizerItem(other.eq[i].getFrequency(), other.eq[i].getGain());
        }
        resourceId = other.resourceId;
        localPath = other.localPath;
    }

    /**
     * Takes the bands as the engine keeps them (frequency and gain, one of each a band); without
     * both the bands stay as they are.
     */
    public void setMusicFilter(int[] sampleEQ, float[] gainEQ) {
        if (sampleEQ == null || gainEQ == null) {
            return;
        }
        int n = Math.min(sampleEQ.length, gainEQ.length);
        if (n == 0) {
            return;
        }
        eq = new EqualizerItem[n];
        for (int i = 0; i < n; i++) {
            eq[i] = new EqualizerItem(sampleEQ[i], gainEQ[i]);
        }
    }

    public EqualizerItem[] getEq() {
        return eq;
    }

    public void setEq(EqualizerItem[] eq) {
        if (eq != null) {
            this.eq = eq;
        }
    }

    /**
     * @return the bands' frequencies, as the engine takes them
     */
    public int[] getSampleEQ() {
        int[] f = new int[eq.length];
        for (int i = 0; i < eq.length; i++) {
            f[i] = eq[i].getFrequency();
        }
        return f;
    }

    /**
     * @return the bands' gains, as the engine takes them
     */
    public float[] getGainEQ() {
        float[] g = new float[eq.length];
        for (int i = 0; i < eq.length; i++) {
            g[i] = eq[i].getGain();
        }
        return g;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
