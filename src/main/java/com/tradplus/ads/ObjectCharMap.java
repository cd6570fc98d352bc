/*
 * Contract for a map from object keys to primitive char values; getNoEntryValue gives the char
 * that stands for no entry. Lookups and removal take any Object while puts need K, keys() returns
 * Object[] while keys(K[]) fills a typed array, and the visitors, retainEntries, transformValues
 * and the adjust methods work on entries without boxing the values.
 */
package com.tradplus.ads;

import java.util.Map;
import java.util.Set;

public interface ObjectCharMap<K> {
    char getNoEntryValue();

    char put(K key, char value);

    char putIfAbsent(K key, char value);

    void putAll(Map<? extends K, ? extends Character> map);

    void putAll(ObjectCharMap<? extends K> map);

    void clear();

    char get(Object key);

    boolean containsKey(Object key);

    boolean containsValue(char value);

    char remove(Object key);

    int size();

    boolean isEmpty();

    Object[] keys();

    K[] keys(K[] array);

    char[] values();

    char[] values(char[] array);

    Set<K> keySet();

    CharKeyed<K> iterator();

    boolean forEachKey(Predicate<? super K> procedure);

    boolean forEachValue(CharPredicate procedure);

    boolean forEachEntry(ObjectCharProcedure<? super K> procedure);

    boolean retainEntries(ObjectCharProcedure<? super K> procedure);

    CharCollection valueCollection();

    void transformValues(CharTransformer function);

    boolean increment(K key);

    boolean adjustValue(K key, char amount);

    char adjustOrPutValue(K key, char adjustAmount, char putAmount);
}
