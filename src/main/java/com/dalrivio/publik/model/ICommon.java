package com.dalrivio.publik.model;

/**
 * An item placed on the timeline: its id and where it starts and ends, in milliseconds. It is the
 * first commit's {@link TimeRange} under another name, so the scrolling lists take its items.
 */
public interface ICommon extends TimeRange {

    int getId();

    int getStart();

    int getEnd();
}
