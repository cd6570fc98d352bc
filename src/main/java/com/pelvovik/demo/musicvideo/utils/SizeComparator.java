/*
 * Orders audio by ascending size; compareLong reduces the size difference to its sign, so 500
 * against 800 gives -1.
 */
package com.pelvovik.demo.musicvideo.utils;

import com.pelvovik.demo.musicvideo.mode.Audio;

class SizeComparator extends FileSortHelper.AudioComparator {
    final FileSortHelper sortHelper;

    SizeComparator(FileSortHelper h) {
        h.super();
        this.sortHelper = h;
    }

    @Override
    public int compareItems(Audio lhs, Audio rhs) {
        return this.sortHelper.compareLong(lhs.getSize() - rhs.getSize());
    }
}
