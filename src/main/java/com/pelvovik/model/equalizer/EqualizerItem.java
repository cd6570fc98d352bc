/*
 * Holds one equalizer band, a frequency and a gain, and carries it through a Parcel as an int and
 * then a float; only the gain can change after construction.
 */
package com.pelvovik.model.equalizer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One band of an equalizer: its centre frequency (Hz) and gain (dB, -20..20).
 */
public class EqualizerItem implements Parcelable {
    private int frequency;
    private float gain;

    public EqualizerItem(int frequency, float gain) {
        this.frequency = frequency;
        this.gain = gain;
    }

    /**
     * Reads in the order writeToParcel writes, frequency then gain; changing one order without the
     * other misreads every band.
     */
    protected EqualizerItem(Parcel in) {
        frequency = in.readInt();
        gain = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(frequency);
        dest.writeFloat(gain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EqualizerItem> CREATOR = new Creator<EqualizerItem>() {
        @Override
        public EqualizerItem createFromParcel(Parcel in) {
            return new EqualizerItem(in);
        }

        @Override
        public EqualizerItem[] newArray(int size) {
            return new EqualizerItem[size];
        }
    };

    public int getFrequency() {
        return frequency;
    }

    public float getGain() {
        return gain;
    }

    /**
     * Clamps into -20..20: 25 becomes 20, -30 becomes -20, 7.5 stays. The constructor and the
     * parcel path keep the gain unclamped.
     */
    public void setGain(float gain) {
        this.gain = Math.max(-20f, Math.min(20f, gain));
    }
}
