/*
 * Contract for a map from primitive short keys to object values, with put and lookup, bulk copy
 * from a boxed Map or another ShortObjectMap, key and value arrays, predicate-driven iteration and
 * filtering, and value transforms.
 */
package com.tradplus.ads;

import java.util.Collection;
import java.util.Map;

public interface ShortObjectMap<V> {
    short getNoEntryKey();

    V put(short key, V value);

    V putIfAbsent(short key, V value);

    void putAll(Map<? extends Short, ? extends V> map);

    void putAll(ShortObjectMap<? extends V> map);

    V get(short key);

    V remove(short key);

    int size();

    boolean isEmpty();

    boolean containsKey(short key);

    boolean containsValue(Object obj);

    short[] keys();

    short[] keys(short[] array);

    Object[] values();

    /**
     * The typed copy takes an array from the caller because Java cannot create a V[] from an
     * erased type parameter; values() can only return Object[].
     */
    V[] values(V[] v);

    ShortKeyEntry<V> iterator();

    boolean forEachKey(ShortProcedure shortProcedure);

    boolean forEachValue(Predicate<? super V> predicate);

    boolean forEachEntry(ValueProcedure<? super V> valueProcedure);

    boolean retainEntries(ValueProcedure<? super V> valueProcedure);

    void transformValues(Function<V, V> function);

    void clear();

    ShortCollection keySet();

    Collection<V> valueCollection();
}
