package com.dalrivio.publik.utils;

import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;

import java.util.ArrayList;

/**
 * The settings of one edit that its panels share: the mix factors (0..100) of the clips' own
 * sound and of the music, the music chosen (its index, -1 for none, and name), the watermark, the
 * graffiti, the sound effect and the music pitch, the picture proportion and the duration, and
 * the lookup filter (its index, sort id and config).
 */
public class MixFactorProvider implements FilterConfigHolder, MusicSettings {
    private int factor = 100;
    private int musicFactor = 50;
    private int musicIndex = -1;
    private String musicName = "";
    private CollageInfo watermark;
    private ArrayList<GraffitiInfo> graffitiList = new ArrayList<>();
    private int soundEffectId;
    private float musicPitch = 0.5f;
    private float proportionAsp;
    private int duration;
    private int filterIndex = -1;
    private String filterSortId;
    private VisualFilterConfig lookupConfig;

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = Math.max(0, Math.min(100, factor));
    }

    public int getMusicFactor() {
        return musicFactor;
    }

    public void setMusicFactor(int musicFactor) {
        this.musicFactor = Math.max(0, Math.min(100, musicFactor));
    }

    /**
     * @param index the music's index in its list, -1 for no music (the name is then cleared)
     */
    public void setMusicInfo(int index, String name) {
        musicIndex = index;
        musicName = index < 0 || name == null ? "" : name;
    }

    public int getMusicIndex() {
        return musicIndex;
    }

    public String getMusicName() {
        return musicName;
    }

    public CollageInfo getWatermark() {
        return watermark;
    }

    public void setWatermark(CollageInfo watermark) {
        this.watermark = watermark;
    }

    public ArrayList<GraffitiInfo> getGraffitiList() {
        return graffitiList;
    }

    public void setGraffitiList(ArrayList<GraffitiInfo> list) {
        graffitiList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public int getSoundEffectId() {
        return soundEffectId;
    }

    public void setSoundEffectId(int soundEffectId) {
        this.soundEffectId = soundEffectId;
    }

    public float getMusicPitch() {
        return musicPitch;
    }

    public void setMusicPitch(float musicPitch) {
        this.musicPitch = musicPitch;
    }

    public float getProportionAsp() {
        return proportionAsp;
    }

    public void setProportionAsp(float proportionAsp) {
        this.proportionAsp = proportionAsp;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    @Override
    public String getFilterSortId() {
        return filterSortId;
    }

    @Override
    public void setFilterSortId(String filterSortId) {
        this.filterSortId = filterSortId;
    }

    @Override
    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    @Override
    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
    }
}
