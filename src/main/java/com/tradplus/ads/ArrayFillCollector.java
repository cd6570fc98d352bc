/*
 * Stores each tested item in the next slot of the given array and always returns true.
 */
package com.tradplus.ads;

public final class ArrayFillCollector<T> implements Predicate<T> {
    private final T[] array;
    private int index = 0;

    public ArrayFillCollector(T[] array) {
        this.array = array;
    }

    @Override
    public final boolean test(T t) {
        array[index++] = t;
        return true;
    }
}
