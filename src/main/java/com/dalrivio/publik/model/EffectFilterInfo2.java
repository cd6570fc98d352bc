/*
 * Extends a cloud effect entry with what an effect filter carries: a core filter id, a color, a
 * duration, a type and a freeze path. Only the type is set by the constructor. The other fields
 * start at 0 or null and are filled through setters. freeZePath has a setter but no getter, and it
 * is read only by toString.
 */
package com.dalrivio.publik.model;

import com.dalrivio.camera.model.CloudEffectInfo;

public class EffectFilterInfo2 extends CloudEffectInfo {
    private int coreFilterId;
    private int color;//effect color
    private float duration;//effect duration
    private String type;//effect type
    private String freeZePath;

    /**
     * name, path, iconPath and id go to the CloudEffectInfo constructor in that order. type is
     * stored here and has no setter.
     */
    public EffectFilterInfo2(String name, String path, String iconPath, long id, String type) {
        super(name, path, iconPath, id);
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public int getCoreFilterId() {
        return coreFilterId;
    }

    public float getDuration() {
        return duration;
    }

    public String getType() {
        return type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }


    public void setDuration(float duration) {
        this.duration = duration;
    }


    public void setFreeZePath(String freeZePath) {
        this.freeZePath = freeZePath;
    }


    @Override
    public String toString() {
        // The output includes the parent's own toString, and it labels freeZePath as mFreeZePath.
        return "EffectFilterInfo{" +
                " super=" + super.toString() +
                ", coreFilterId=" + coreFilterId +
                ", color=" + color +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                ", mFreeZePath=" + freeZePath +
                '}';
    }
}
