/*
 * Holds one timed effect: a filter id and config, an effect type, start and end times, an apply
 * range, an optional picture-in-picture media object and any extra arguments. It is built either
 * from an EffectInfo or from explicit values. Only the explicit constructor can attach a resource
 * store, and setData and getData pass through to that store. copy makes a shallow duplicate whose
 * references point at the same objects.
 */
package com.alvaza.models.internal;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.Arrays;

public final class EffectItem implements EffectResourceStore {
    /**
     * Starts at -1; both public constructors overwrite it, and copy overwrites it right after the
     * private constructor runs.
     */
    private int filterId = -1;
    private int applyRange = 1;
    private VisualFilterConfig filterConfig;
    private EffectType mEffectType;
    private float mTimeStart, mTimeEnd;
    private EffectResourceStore mResourceStore;
    private Object[] extraArgs;
    //仅供画中画
    private MediaObject pipMediaObject;

    private EffectItem() {
    }

    /**
     * Sets neither extraArgs nor the resource store, so for items built this way getData returns
     * null and setData does nothing.
     */
    public EffectItem(final EffectInfo effectInfo) {
        this.filterId = effectInfo.getFilterId();
        this.filterConfig = effectInfo.getFilterConfig();
        this.mEffectType = effectInfo.getEffectType();
        this.mTimeStart = effectInfo.getStartTime();
        this.mTimeEnd = effectInfo.getEndTime();
        this.applyRange = effectInfo.getApplyRange();
        this.pipMediaObject = effectInfo.getPIPMediaobject();
    }

    public EffectItem(final VisualFilterConfig filterConfig, final int nFilterId, final EffectType effectType,
                      final float timeStart, final float timeEnd, MediaObject Media_Object, int applyRange, final Object... extraArgs) {
        this.filterConfig = filterConfig;
        this.filterId = nFilterId;
        this.mEffectType = effectType;
        this.mTimeStart = timeStart;
        this.mTimeEnd = timeEnd;
        this.extraArgs = extraArgs;
        this.applyRange = applyRange;
        this.pipMediaObject = Media_Object;
        //用户数据
        if (extraArgs != null && extraArgs.length > 0)
            if (extraArgs[0] != null && extraArgs[0] instanceof EffectResourceStore) {
                // Only the first extra argument can become the store; any later ones are kept in
                // extraArgs but are never consulted here.
                mResourceStore = (EffectResourceStore) extraArgs[0];
            }
    }

    public int getFilterId() {
        return filterId;
    }

    public VisualFilterConfig getFilterConfig() {
        return filterConfig;
    }

    public Object[] getExtraArgs() {
        return extraArgs;
    }

    /**
     * Shallow copy: the config, extraArgs array, store and media object are shared, so changing an
     * element of extraArgs shows up in both items.
     */
    public EffectItem copy() {
        EffectItem effectItem = new EffectItem();
        effectItem.mEffectType = this.mEffectType;
        effectItem.filterConfig = this.filterConfig;
        effectItem.filterId = this.filterId;
        effectItem.mTimeStart = this.mTimeStart;
        effectItem.mTimeEnd = this.mTimeEnd;
        effectItem.mResourceStore = this.mResourceStore;
        effectItem.extraArgs = this.extraArgs;
        effectItem.applyRange = this.applyRange;
        effectItem.pipMediaObject = this.pipMediaObject;
        return effectItem;
    }

    @Override
    public String toString() {
        // The label reads "EffectResource", and the filter config, apply range and
        // picture-in-picture object are not printed.
        return "EffectResource{" +
                "mEffectType=" + mEffectType +
                ", nFilterId=" + filterId +
                ", mTimeStart=" + mTimeStart +
                ", mTimeEnd=" + mTimeEnd +
                ", mResourceStore=" + mResourceStore +
                ", extraArgs=" + Arrays.toString(extraArgs) +
                '}';
    }

    public EffectType getEffectType() {
        return mEffectType;
    }

    public MediaObject getPipMediaObject() {
        return pipMediaObject;
    }

    public int getApplyRange() {
        return applyRange;
    }

    public float getStartTime() {
        return mTimeStart;
    }

    public float getEndTime() {
        return mTimeEnd;
    }


    @Override
    public void setData(Object data) {
        if (mResourceStore != null) {
            mResourceStore.setData(data);
        }
    }

    @Override
    public Object getData() {
        // Returns null when no store was attached.
        return mResourceStore != null ? mResourceStore.getData() : null;
    }
}
