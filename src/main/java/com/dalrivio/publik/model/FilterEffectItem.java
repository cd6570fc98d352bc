/*
 * Describes one filter effect laid over a time span: the filter id, a URL, start and end times, a
 * color and an id. The single constructor sets all of these and marks effectType as
 * EffectType.NONE. name and effectTypeName stay null until their setters run. Start, end, name and
 * both type fields can change later. filterId, url, color and nId are fixed once the object is
 * built.
 */
package com.dalrivio.publik.model;

import com.alvaza.models.EffectType;

public class FilterEffectItem {
    /**
     * The -1 and 0 defaults on these fields are always overwritten, since the only constructor
     * assigns filterId, startTime, endTime and nId.
     */
    private int filterId = -1;
    private EffectType effectType;
    private String name;
    /**
     * A free-form type label, kept apart from the EffectType value in effectType.
     */
    private String effectTypeName;//effect type
    private float startTime = 0;
    private float endTime = 0;
    private int nId = -1;
    /**
     * color has no getter, and it is read only by toString.
     */
    private int color;//effect color

    public String getEffectTypeName() {
        return effectTypeName;
    }

    public float getEndTime() {
        return endTime;
    }

    public int getFilterId() {
        return filterId;
    }

    public int getNId() {
        return nId;
    }

    private String url;


    /**
     * The id argument is stored as nId. Nothing checks that startTime is not after endTime.
     */
    public FilterEffectItem(int filterId, String url, float startTime, float endTime, int color, int id) {
        this.url = url;
        this.effectType = EffectType.NONE;
        this.nId = id;
        this.filterId = filterId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.color = color;

    }


    public String getName() {
        return name;
    }


    public float getStartTime() {
        return startTime;
    }



    public EffectType getEffectType() {
        return effectType;
    }


    public void setEffectTypeName(String effectType) {
        this.effectTypeName = effectType;
    }


    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }


    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "FilterEffectItem{" +
                "type=" + effectType +
                ", color=" + color +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", filterId=" + filterId +
                ", name='" + name + '\'' +
                ", mEffectType='" + effectTypeName + '\'' +
                ", nId=" + nId +
                ", mUrl='" + url + '\'' +
                '}';
    }
}
