/*
 * Wraps ObjectPool's acquire and release in one private lock so that several threads can share a
 * pool.
 */
package com.tradplus.ads;

/**
 * 同步的对象池
 */
public class SyncObjectPool<T> extends ObjectPool<T> {
    /**
     * A private lock object means no outside code can hold it and block the pool.
     */
    private final Object lock = new Object();

    public SyncObjectPool(int maxSize) {
        super(maxSize);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T element) {
        synchronized (lock) {
            return super.release(element);
        }
    }
}
