package com.tradplus.ads;

import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.utils.TimeUtils;

/**
 * Marks an effect on the timeline with what it was made from (the list item and its category),
 * as its EffectsTag. An effect that already has a tag keeps its timeline id, so a changed item
 * stays the same entry of the timeline and the undo list.
 */
public class EffectTagHelper {

    /**
     * Keeps the category the effect already has, or else the item's own.
     */
    public static void setTag(ExtEffectInfo effect, EffectFilterInfo filter) {
        Object old = effect.getTag();
        String category = old instanceof EffectsTag ? ((EffectsTag) old).getCategory() : null;
        setTag(effect, category != null ? category : filter.getCategory(), filter);
    }

    public static void setTag(ExtEffectInfo effect, String category, EffectFilterInfo filter) {
        Object old = effect.getTag();
        EffectsTag tag;
        if (old instanceof EffectsTag) {
            EffectsTag oldTag = (EffectsTag) old;
            tag = new EffectsTag(filter.getFile(), filter.getName(), filter.getType(), oldTag.getNId());
            tag.setPipId(oldTag.getPipId());
            tag.setLevel(oldTag.getLevel());
            tag.setIndex(oldTag.getIndex());
            tag.setThemeId(oldTag.getThemeId());
        } else {
            tag = new EffectsTag(filter.getFile(), filter.getName(), filter.getType(), TimeUtils.createEffectId());
        }
        tag.setDataId(filter.getId());
        tag.setCategory(category);
        tag.setResourceId(filter.getResourceId());
        tag.setLocalPath(filter.getLocalPath());
        effect.setTag(tag);
    }
}
