package com.dalrivio.publik.ui;

import android.graphics.Rect;

import com.dalrivio.publik.model.ICommon;

/**
 * One item drawn on a timeline strip: its range on the strip (start and end), the rectangle it
 * is drawn in, its text, its id and the time range it stands for on the video (milliseconds).
 */
public class SubInfo {
    private int start;
    private int end;
    private int id;
    private String str;
    private final Rect rect = new Rect();
    private int timelineFrom;
    private int timelineTo;

    public SubInfo(int start, int end, int id) {
        this.start = start;
        this.end = end;
        this.id = id;
        rect.set(start, 0, end, 0);
        timelineFrom = start;
        timelineTo = end;
    }

    /**
     * An item drawn height pixels high with a text; its time range is set apart (setTimeLine).
     */
    public SubInfo(int start, int end, int height, String str, int id) {
        this(start, end, id);
        this.str = str;
        rect.set(start, 0, end, height);
    }

    /**
     * A copy of other drawn height pixels high.
     */
    public SubInfo(SubInfo other, int height) {
        this(other.start, other.end, height, other.str, other.id);
        timelineFrom = other.timelineFrom;
        timelineTo = other.timelineTo;
    }

    public SubInfo(ICommon item) {
        this(item.getStart(), item.getEnd(), item.getId());
    }

    public SubInfo copy() {
        return new SubInfo(this, rect.height());
    }

    public int getId() {
        return id;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
        rect.left = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
        rect.right = end;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

    public Rect getRect() {
        return rect;
    }

    /**
     * Moves the item along the strip by dx, keeping its length.
     */
    public void offset(float dx) {
        setStart(start + (int) dx);
        setEnd(end + (int) dx);
    }

    public void setTimeLine(int from, int to) {
        timelineFrom = from;
        timelineTo = to;
    }

    public int getTimelinefrom() {
        return timelineFrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    public void setTimelinefrom(int from) {
        timelineFrom = from;
    }

    public void setTimelineTo(int to) {
        timelineTo = to;
    }
}
