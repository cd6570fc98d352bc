/*
 * Redeclares the core IntCollection methods for a set of primitive ints.
 */
package com.tradplus.ads;

public interface IntSet extends IntCollection {
    @Override
    void clear();

    @Override
    boolean add(int value);

    @Override
    boolean remove(int value);

    @Override
    boolean contains(int value);

    @Override
    IntIterator iterator();

    @Override
    int size();
}
