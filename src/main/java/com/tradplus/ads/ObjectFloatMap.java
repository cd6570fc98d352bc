/*
 * Declares a map from object keys to primitive float values. It covers single and bulk puts,
 * adjustment, increment, value transformation, removal, key and value views, and an iterator. Key
 * lookups accept any Object while puts require K. Since values cannot be null, getNoEntryValue
 * exposes the float that stands for a missing mapping.
 */
package com.tradplus.ads;

import java.util.Map;
import java.util.Set;

public interface ObjectFloatMap<K> {
    void putAll(Map<? extends K, ? extends Float> map);

    void putAll(ObjectFloatMap<? extends K> map);

    float adjustOrPutValue(K key, float adjustAmount, float putAmount);

    boolean adjustValue(K key, float amount);

    boolean forEachKey(Predicate<? super K> procedure);

    boolean forEachValue(FloatKeyPredicate procedure);

    boolean forEachEntry(ObjectEntryProcedure<? super K> procedure);

    boolean retainEntries(ObjectEntryProcedure<? super K> procedure);

    boolean increment(K key);

    void transformValues(FloatFunction function);

    float getNoEntryValue();

    int size();

    boolean isEmpty();

    boolean containsKey(Object key);

    boolean containsValue(float value);

    float get(Object key);

    float put(K key, float value);

    float putIfAbsent(K key, float value);

    float remove(Object key);

    void clear();

    Set<K> keySet();

    Object[] keys();

    K[] keys(K[] array);

    FloatCollection valueCollection();

    float[] values();

    float[] values(float[] array);

    ObjectIterator<K> iterator();
}
