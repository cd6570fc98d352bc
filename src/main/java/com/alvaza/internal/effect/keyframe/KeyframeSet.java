package com.alvaza.internal.effect.keyframe;

import com.alvaza.internal.editor.utils.ParcelBuffer;

import java.util.ArrayList;

/**
 * Pending keyframe codes, each packed as code | flags << 16, with no duplicates; drained by
 * toBytes. The setters of a visual add codes on the thread they run on while the render thread
 * drains them, so each step holds the set's lock.
 */
public class KeyframeSet {
    private ArrayList<Long> keys = new ArrayList<>();

    public synchronized void clear() {
        keys.clear();
    }


    /**
     * Whether the code is pending (with no flags).
     */
    public synchronized boolean isMarked(long keyframe) {
        return keys.contains(keyframe);
    }

    /**
     * The value the native side takes for keyframes on (1) or off (0).
     */
    public int setEnabled(boolean enabled) {
        return enabled ? 1 : 0;
    }

    public boolean add(long keyframe) {
        return add(keyframe, 0);
    }

    public synchronized boolean add(long keyframe, int flags) {
        // Flags occupy bits 16 and up, so the keyframe code is expected to fit in the low 16 bits.
        long flagBits = (long) flags << 16;
        Long key = keyframe | flagBits;
        if (keyframe == 5) {
            // a key 5 cancels a pending key 4 with the same flags
            Long alternate = flagBits | 4;
            if (keys.contains(alternate)) {
                // Removing the matching 4 and adding nothing means the 5 is not stored either.
                keys.remove(alternate);
                return true;
            }
        }
        if (keys.contains(key)) {
            return true;
        }
        return keys.add(key);
    }

    /**
     * Returns null when nothing is pending; otherwise the keys are serialized and the set is
     * emptied.
     */
    public synchronized byte[] toBytes(boolean isCanvas) {
        ParcelBuffer buffer = ParcelBuffer.obtain();
        try {
            if (keys.size() > 0) {
                buffer.writeBoolean(isCanvas);
                buffer.writeLongList(keys);
                clear();
                return buffer.toByteArray();
            } else {
                return null;
            }
        } finally {
            buffer.recycle();
        }
    }
}
