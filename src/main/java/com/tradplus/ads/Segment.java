package com.tradplus.ads;

public class Segment {
    int type, state;
    String name, label;
    int count;

    /**
     * The given count is what getCount returns. state starts at 0 and is what getState returns.
     */
    public Segment(int type, String name, int count) {
        this.type = type;
        this.name = name;
        this.count = count;
        this.state = 0;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public int getState() {
        return state;
    }
}
