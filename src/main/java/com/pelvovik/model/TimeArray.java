package com.pelvovik.model;

/**
 * A span of a sticker's own time, in milliseconds from the sticker's start: one of the ranges
 * its frames play in (a style with several ranges plays its frames once per range).
 */
public class TimeArray {

    private int begin;
    private int end;

    public TimeArray(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getDuration() {
        return end - begin;
    }

    @Override
    public String toString() {
        return "TimeArray{" + begin + ".." + end + "}";
    }
}
