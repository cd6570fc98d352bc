/*
 * A fixed-capacity LIFO pool: release pushes onto an array and acquire pops the most recently
 * released item. A SparseArray keyed by hashCode is used to refuse duplicates.
 */
package com.tradplus.ads;

import android.util.SparseArray;

import com.alvaza.utils.Log;

public class ObjectPool<T> {
    /**
     * Indexes pooled items by hashCode, so two distinct objects with equal hash codes count as the
     * same instance and the second is refused.
     */
    private final SparseArray<T> hashIndex;
    private int size;
    private final Object[] items;

    public ObjectPool(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.items = new Object[maxSize];
        this.hashIndex = new SparseArray<>();
    }

    /**
     * Null has no hash code, so null entries are found by scanning the filled slots.
     */
    private boolean containsInstance(T t) {
        if (t == null) {
            for (int i = 0; i < this.size; i++) {
                if (this.items[i] == null) {
                    return true;
                }
            }
            return false;
        }
        return this.hashIndex.get(t.hashCode()) != null;
    }

    public T acquire() {
        int count = this.size;
        if (count > 0) {
            int last = count - 1;
            Object[] pooled = this.items;
            T t = (T) pooled[last];
            pooled[last] = null;
            this.size = last;
            if (t != null) {
                this.hashIndex.remove(t.hashCode());
            }
            return t;
        }
        return null;
    }

    /**
     * Returns false both for a duplicate, which is logged, and for a full pool, which is not. The
     * item is kept only when true is returned.
     */
    public boolean release(T t) {
        if (containsInstance(t)) {
            Log.e("AlvaZa", "Already in the pool!");
            return false;
        }
        int count = this.size;
        Object[] pooled = this.items;
        boolean hasRoom = count < pooled.length;
        if (hasRoom) {
            pooled[count] = t;
            this.size = count + 1;
            if (t != null) {
                this.hashIndex.put(t.hashCode(), t);
            }
        }
        return hasRoom;
    }
}
