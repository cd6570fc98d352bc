package com.alvaza.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One layer of several effects over the same time (a filter made of several adjustments): added,
 * updated and taken off the video together.
 */
public class EffectMultiple implements Pip {

    private List<EffectInfo> list;
    private transient Object mBindObject;

    public EffectMultiple() {
        this(new ArrayList<EffectInfo>());
    }

    /**
     * @param list the effects, kept as given (changes to it are the layer's)
     */
    public EffectMultiple(List<EffectInfo> list) {
        this.list = list == null ? new ArrayList<EffectInfo>() : list;
    }

    public List<EffectInfo> getList() {
        return list;
    }

    public void setList(List<EffectInfo> list) {
        this.list = list == null ? new ArrayList<EffectInfo>() : list;
    }

    public boolean hasData() {
        return !list.isEmpty();
    }

    public void bindInternalObject(Object object) {
        mBindObject = object;
    }

    @Override
    public Object getBindObject() {
        return mBindObject;
    }
}
