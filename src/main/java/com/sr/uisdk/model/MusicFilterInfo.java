/*
 * An immutable pairing of a display name with a `MusicFilterType`, both fixed at construction.
 */
package com.sr.uisdk.model;

import com.alvaza.models.MusicFilterType;

public class MusicFilterInfo {
    private String name;
    private MusicFilterType filterType;

    public MusicFilterInfo(String name, MusicFilterType filterType) {
        this.name = name;
        this.filterType = filterType;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public String getName() {
        return name;
    }
}
