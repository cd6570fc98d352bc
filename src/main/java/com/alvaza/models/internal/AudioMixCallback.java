/*
 * Holds the reverb settings for an audio mix: a wet/dry ratio, two arrays of reverb options and a
 * filter type, each set separately and read back by getters. reset returns every field to its
 * initial state, wetDry 0.5 and the rest null.
 */
package com.alvaza.models.internal;

import com.alvaza.models.MusicFilterType;

/**
 * @hide
 */
public class AudioMixCallback  {

    private MusicFilterType.MusicReverbOption[] primaryOptions;
    private MusicFilterType.MusicReverbOption[] secondaryOptions;
    private MusicFilterType filterType;


    private float wetDry = 0.5f ;

    /**
     * The arrays are stored by reference, and the filter type is left unchanged.
     */
    public void setOptions(float wetDry, MusicFilterType.MusicReverbOption[] primaryOptions, MusicFilterType.MusicReverbOption[] secondaryOptions) {
        this.wetDry = wetDry;
        this.primaryOptions = primaryOptions;
        this.secondaryOptions = secondaryOptions;
    }
    public void reset(){
        this.primaryOptions = null;
        this.secondaryOptions = null;
        this.filterType = null;
        this.wetDry = 0.5f;
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    public MusicFilterType getFilterType(){
        return filterType;
    }

    public float getWetDry() {
        return wetDry;
    }

    public MusicFilterType.MusicReverbOption[] getPrimaryOptions() {
        return primaryOptions;
    }

    public MusicFilterType.MusicReverbOption[] getSecondaryOptions() {
        return secondaryOptions;
    }
}
