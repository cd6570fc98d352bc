package com.alvaza.models;

import java.util.List;

/**
 * The wave form of a stretch of audio: one point per slice, with the minimum and maximum sample
 * of each channel in it.
 */
public interface AudioWavePointInfo {

    /** @return the number of points */
    int getCount();

    List<AudioWavePoint> getWavePoints();

    /**
     * One slice of the wave form.
     */
    interface AudioWavePoint {

        int getLeftCHMinimum();

        int getLeftCHMaximum();

        int getRightCHMinimum();

        int getRightCHMaximum();
    }
}
