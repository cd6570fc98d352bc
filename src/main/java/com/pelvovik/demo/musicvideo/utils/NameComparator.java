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
        // Compares names ignoring case. If either name is null or empty the result is 1, so the
        // first argument sorts after.
        return !TextUtils.isEmpty(item1.getName()) && !TextUtils.isEmpty(item2.getName()) ? item1.getName().compareToIgnoreCase(item2.getName()) : 1;
    }
}
