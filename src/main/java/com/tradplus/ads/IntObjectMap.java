/*
 * Contract for a map from primitive int keys to object values. getNoEntryKey reports the key value
 * that the map treats as absent. Entries can be bulk-loaded from a boxed Map or from another
 * IntObjectMap. Callbacks visit keys, values or entries, transformValues rewrites the values in
 * place, and retainEntries keeps only the entries its predicate accepts.
 */
package com.tradplus.ads;

import java.util.Collection;
import java.util.Map;

public interface IntObjectMap<V> {

    V get(int key);

    int getNoEntryKey();

    int size();

    boolean isEmpty();

    boolean containsKey(int key);

    boolean containsValue(Object value);

    IntKeyEntry<V> iterator();

    IntSet keySet();

    int[] keys();

    int[] keys(int[] array);

    Collection<V> valueCollection();

    Object[] values();

    V[] values(V[] array);

    V put(int key, V value);

    void putAll(Map<? extends Integer, ? extends V> map);

    void putAll(IntObjectMap<? extends V> map);

    V remove(int key);

    void clear();

    boolean forEachKey(IntProcedure procedure);

    boolean forEachValue(Predicate<? super V> procedure);

    boolean forEachEntry(IntObjectPredicate<? super V> procedure);

    void transformValues(Function<V, V> function);

    V putIfAbsent(int key, V value);

    boolean retainEntries(IntObjectPredicate<? super V> procedure);
}
