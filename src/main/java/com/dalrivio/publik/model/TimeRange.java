/*
 * An identified span, given by integer start and end values.
 */
package com.dalrivio.publik.model;

public interface TimeRange {
    int getId();

    int getStart();

    int getEnd();
}
