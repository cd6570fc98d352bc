package com.pelvovik.model;

/**
 * A voice effect in the list: its name and the engine's sound filter (a MusicFilterType
 * ordinal).
 */
public class MusicEffectInfo {
    private final String text;
    private final int typeId;

    public MusicEffectInfo(String text, int typeId) {
        this.text = text;
        this.typeId = typeId;
    }

    public String getText() {
        return text;
    }

    /**
     * @return the MusicFilterType ordinal
     */
    public int getTypeId() {
        return typeId;
    }
}
