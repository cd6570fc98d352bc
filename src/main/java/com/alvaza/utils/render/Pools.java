/*
 * Provides fixed-capacity object pools that hand released instances back in last-in, first-out
 * order. Pool keeps instances packed at the front of an array and tracks how many are held.
 * SynchronizedPool runs acquire and release under a private lock so that threads can share one
 * pool.
 */
package com.alvaza.utils.render;

public final class Pools {

    /**
     * Simple (non-synchronized) pool of objects.
     *
     * @param <T> The pooled type.
     */
    public static class Pool<T> {
        /**
         * Slots [0, poolSize) hold pooled instances; slots at or above poolSize are null.
         */
        private final Object[] pool;
        private int poolSize;

        public Pool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            pool = new Object[maxPoolSize];
        }

        @SuppressWarnings("unchecked")
        public T acquire() {
            // Returns null when the pool is empty, so callers must then create an instance
            // themselves.
            if (poolSize > 0) {
                final int lastPooledIndex = poolSize - 1;
                T instance = (T) pool[lastPooledIndex];
                // Clearing the slot keeps every slot at or above poolSize null and drops the
                // pool's reference to the handed-out instance.
                pool[lastPooledIndex] = null;
                poolSize--;
                return instance;
            }
            return null;
        }

        public boolean release(T instance) {
            // An identity scan over the pooled slots makes a double release throw, so two later
            // acquires cannot return the same instance.
            if (isInPool(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }
            if (poolSize < pool.length) {
                pool[poolSize] = instance;
                poolSize++;
                return true;
            }
            // When the pool is full the instance is not stored, false is returned and the caller
            // keeps it.
            return false;
        }

        private boolean isInPool(T instance) {
            for (int i = 0; i < poolSize; i++) {
                if (pool[i] == instance) {
                    return true;
                }
            }
            return false;
        }


    }

    /**
     * Synchronized pool of objects.
     *
     * @param <T> The pooled type.
     */
    public static class SynchronizedPool<T> extends Pool<T> {
        private final Object lock = new Object();

        public SynchronizedPool(int maxPoolSize) {
            super(maxPoolSize);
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

}
