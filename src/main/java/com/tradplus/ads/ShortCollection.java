/*
 * Collection of primitive short values that narrows the inherited contract so that iterator
 * returns a ShortIterator.
 */
package com.tradplus.ads;

public interface ShortCollection extends PrimitiveShortCollection {
    @Override
    boolean add(short element);

    @Override
    boolean contains(short element);

    @Override
    boolean remove(short element);

    @Override
    int size();

    @Override
    void clear();

    /** @return an iterator over this collection's elements. */
    @Override
    ShortIterator iterator();
}
