package com.tradplus.ads;

import com.alvaza.models.EffectKeyFrame;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts an effect's key frames in time order (the first and last entries are then the first and
 * last key frames in time).
 */
public class KeyFrameSortHelper {

    public static void sort(List<EffectKeyFrame> keyFrames) {
        if (keyFrames == null || keyFrames.size() < 2) {
            return;
        }
        Collections.sort(keyFrames, new Comparator<EffectKeyFrame>() {
            @Override
            public int compare(EffectKeyFrame o1, EffectKeyFrame o2) {
                return Float.compare(o1.getAtTime(), o2.getAtTime());
            }
        });
    }
}
