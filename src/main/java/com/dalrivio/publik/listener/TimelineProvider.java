package com.dalrivio.publik.listener;

/**
 * A host that lays out the editor's timeline rows itself.
 */
public interface TimelineProvider {

    /**
     * @return the row's total width, its height, and its left and right margins (px); null lets
     * the row size itself
     */
    int[] getTimelineWidthRanges();
}
