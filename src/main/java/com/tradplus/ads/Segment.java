package com.tradplus.ads;

public class Segment {
    int type, count;
    String name, label;
    int count2;

    /**
     * The given count goes into count2, which getCount returns. count starts at 0 and is what
     * getState returns.
     */
    public Segment(int type, String name, int count) {
        this.type = type;
        this.name = name;
        this.count2 = count;
        this.count = 0;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count2;
    }

    public String getLabel() {
        return label;
    }

    public int getState() {
        return count;
    }
}
