/*
 * Orders audio newest first: compareLong reduces rhs minus lhs modification time to -1, 0 or 1, so
 * a later date sorts earlier.
 */
package com.pelvovik.demo.musicvideo.utils;

import com.pelvovik.demo.musicvideo.mode.Audio;

class DateComparator extends FileSortHelper.AudioComparator {
    final FileSortHelper sortHelper;

    DateComparator(FileSortHelper h) {
        h.super();
        this.sortHelper = h;
    }

    @Override
    public int compareItems(Audio lhs, Audio rhs) {
        return this.sortHelper.compareLong(rhs.getDate() - lhs.getDate());
    }
}
