package com.dalrivio.publik.model;

/**
 * An item placed on the timeline: its id and where it starts and ends, in milliseconds.
 */
public interface ICommon {

    int getId();

    int getStart();

    int getEnd();
}
