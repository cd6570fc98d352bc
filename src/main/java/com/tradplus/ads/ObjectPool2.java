/*
 * Keeps up to 20 released objects in a queue for reuse, and creates new ones through the
 * subclass's create when the queue is empty.
 */
package com.tradplus.ads;

import com.bumptech.glide.util.Util;

import java.util.Queue;

abstract class ObjectPool2<T extends Callback2> {
    private static final int DEFAULT_POOL_SIZE = 20;
    private final Queue<T> pool;

    ObjectPool2() {
        pool = Util.createQueue(DEFAULT_POOL_SIZE);
    }

    T acquire() {
         T result = (T) pool.poll();
        if (result == null) {
            result = create();
        }
        return result;
    }

    public void release( T object) {
        // Objects released once the queue holds 20 are dropped.
        if (pool.size() < DEFAULT_POOL_SIZE) {
            pool.offer(object);
        }
    }

    abstract T create();
}
