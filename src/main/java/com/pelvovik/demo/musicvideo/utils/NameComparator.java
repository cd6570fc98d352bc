package com.pelvovik.demo.musicvideo.utils;

import android.text.TextUtils;

import com.pelvovik.demo.musicvideo.mode.Audio;

class NameComparator extends FileSortHelper.AudioComparator {
    final FileSortHelper sortHelper;

    NameComparator(FileSortHelper h) {
        h.super();
        this.sortHelper = h;
    }

    @Override
    public int compareItems(Audio item1, Audio item2) {
        // Compares names ignoring case. A null or empty name sorts after a non-empty one, and two
        // null or empty names compare equal.
        boolean empty1 = TextUtils.isEmpty(item1.getName());
        boolean empty2 = TextUtils.isEmpty(item2.getName());
        return !empty1 && !empty2 ? item1.getName().compareToIgnoreCase(item2.getName()) : Boolean.compare(empty1, empty2);
    }
}
