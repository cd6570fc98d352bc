/*
 * Declares a map with primitive float keys and float values. It exposes a no-entry key and a
 * no-entry value next to get, put, putIfAbsent and remove. It also has bulk copy from a boxed Map
 * or another FloatMap, key and value views and arrays, and predicate-driven forEach and
 * retainEntries methods. It supports in-place value adjustment, incrementing and transformValues.
 * forEachKey and forEachValue both take a FloatKeyPredicate.
 */
package com.tradplus.ads;

import java.util.Map;

public interface FloatMap {
    float getNoEntryKey();

    float getNoEntryValue();

    int size();

    boolean isEmpty();

    boolean containsKey(float key);

    boolean containsValue(float val);

    float get(float key);

    float putIfAbsent(float key, float value);

    float put(float key, float value);

    float remove(float key);

    void putAll(Map<? extends java.lang.Float, ? extends java.lang.Float> map);

    void putAll(FloatMap map);

    void clear();

    FloatSet keySet();

    float[] keys();

    float[] keys(float[] array);

    FloatCollection valueCollection();

    float[] values();

    float[] values(float[] array);

    boolean forEachKey(FloatKeyPredicate predicate);
    boolean forEachEntry(FloatEntryPredicate predicate);
    boolean forEachValue(FloatKeyPredicate predicate);

    float adjustOrPutValue(float key, float adjust_amount, float put_amount);

    boolean adjustValue(float key, float amount);

    boolean increment(float key);

    boolean retainEntries(FloatEntryPredicate predicate);

    void transformValues(FloatFunction function);

    FloatIterator iterator();
}
