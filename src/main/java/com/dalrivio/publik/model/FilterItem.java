package com.dalrivio.publik.model;

/**
 * One entry of the voice-change list: its title and its id (a MusicFilterType ordinal).
 */
public class FilterItem {
    private final String name;
    private final int id;

    public FilterItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
