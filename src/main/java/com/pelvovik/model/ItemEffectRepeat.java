package com.pelvovik.model;

import com.alvaza.models.UniformParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of shader parameter values an effect repeats over its time.
 */
public class ItemEffectRepeat {
    private final String name;
    private final List<UniformParam> effectRepeatList;

    public ItemEffectRepeat(String name, List<UniformParam> effectRepeatList) {
        this.name = name;
        this.effectRepeatList = effectRepeatList == null ? new ArrayList<>() : effectRepeatList;
    }

    public String getName() {
        return name;
    }

    public List<UniformParam> getEffectRepeatList() {
        return effectRepeatList;
    }
}
