package com.tradplus.ads;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;

/**
 * Receives the hand found in the last camera frame (its box in 0..1 of the frame), or null when
 * none was found.
 */
public interface HandGestureListener {
    void onResult(HandGestureDetectionReport report);
}
