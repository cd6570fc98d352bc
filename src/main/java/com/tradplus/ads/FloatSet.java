/*
 * Redeclares the core FloatCollection operations under a set-named type and adds no methods of its
 * own; iterator yields a FloatIterator over primitive floats.
 */
package com.tradplus.ads;

public interface FloatSet extends FloatCollection {
    @Override // com.tradplus.ads.FloatCollection
    boolean add(float e);

    @Override // com.tradplus.ads.FloatCollection
    boolean remove(float e);

    @Override // com.tradplus.ads.FloatCollection
    boolean contains(float e);

    @Override // com.tradplus.ads.FloatCollection
    int size();

    @Override // com.tradplus.ads.FloatCollection
    void clear();

    @Override // com.tradplus.ads.FloatCollection
    FloatIterator iterator();
}
