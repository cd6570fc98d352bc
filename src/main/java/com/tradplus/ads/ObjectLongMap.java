/*
 * Declares a map from object keys to primitive long values. It exposes a no-entry value next to
 * get, put, putIfAbsent and remove, plus bulk copy from a boxed Map or another ObjectLongMap. It
 * has key and value views and arrays, and predicate-based forEach and retainEntries methods.
 * Values can be adjusted, incremented or transformed in place, and an iterator of type
 * ObjectIterator2 walks the map.
 */
package com.tradplus.ads;

import java.util.Map;
import java.util.Set;

public interface ObjectLongMap<K> {
    long getNoEntryValue();

    int size();

    boolean isEmpty();

    boolean containsKey(Object key);

    boolean containsValue(long val);

    long get(Object key);

    long putIfAbsent(K key, long value);

    long put(K key, long value);

    long remove(Object key);

    void putAll(Map<? extends K, ? extends java.lang.Long> map);

    void putAll(ObjectLongMap<? extends K> map);

    void clear();

    Set<K> keySet();

    Object[] keys();

    K[] keys(K[] array);

    ValueCollection valueCollection();

    long[] values();

    long[] values(long[] array);

    boolean forEachKey(Predicate<? super K> predicate);
    boolean forEachEntry(EntryPredicate<? super K> predicate);
    boolean forEachValue(KeyProcedure predicate);

    long adjustOrPutValue(K key, long adjust_amount, long put_amount);

    boolean adjustValue(K key, long amount);

    boolean increment(K key);

    boolean retainEntries(EntryPredicate<? super K> predicate);

    void transformValues(ValueTransformer function);

    ObjectIterator2<K> iterator();
}
