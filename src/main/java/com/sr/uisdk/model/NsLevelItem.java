package com.sr.uisdk.model;

/**
 * A noise suppression choice: its name and the level the recorder takes (-1 is off).
 */
public class NsLevelItem {
    private final String name;
    private final int level;

    public NsLevelItem(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }
}
