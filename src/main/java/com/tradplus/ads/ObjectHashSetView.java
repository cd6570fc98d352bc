/*
 * Exposes the elements of a TObjectHash through the base class a. d(index) reads that slot of the
 * hash's _set and returns null when it holds the FREE or REMOVED marker, otherwise the element.
 */
package com.tradplus.ads;

import gnu.trove.impl.hash.TObjectHash;

public class ObjectHashSetView<E> extends gnu.trove.impl.hash.a<E> {

    protected final TObjectHash hash;

    public ObjectHashSetView(TObjectHash<E> hash) {
        super(hash);
        this.hash = hash;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected E d(int index) {
        Object o = hash._set[index];
        return (o == TObjectHash.FREE || o == TObjectHash.REMOVED) ? null : (E) o;
    }
}
