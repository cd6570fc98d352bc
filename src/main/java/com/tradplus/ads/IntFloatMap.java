/*
 * Contract for a map from primitive int keys to float values: put, lookup and removal, bulk copy
 * from a boxed Map or another IntFloatMap, key and value arrays, predicate-driven iteration and
 * filtering, value transforms and adjustment by an amount. Because get and remove return a
 * primitive float, they cannot report a missing key with null.
 */
package com.tradplus.ads;

import java.util.Map;

public interface IntFloatMap {
    int getNoEntryKey();

    float getNoEntryValue();

    float put(int key, float value);

    float putIfAbsent(int key, float value);

    void putAll(Map<? extends Integer, ? extends Float> map);

    void putAll(IntFloatMap map);

    float get(int key);

    float remove(int key);

    int size();

    boolean isEmpty();

    boolean containsKey(int key);

    boolean containsValue(float value);

    int[] keys();

    int[] keys(int[] array);

    float[] values();

    float[] values(float[] array);

    IntFloatIterator iterator();

    boolean forEachKey(IntProcedure procedure);

    boolean forEachValue(FloatKeyPredicate procedure);

    boolean forEachEntry(IntFloatPredicate procedure);

    boolean retainEntries(IntFloatPredicate procedure);

    void transformValues(FloatFunction function);

    boolean increment(int key);

    boolean adjustValue(int key, float amount);

    float adjustOrPutValue(int key, float adjust_amount, float put_amount);

    void clear();

    IntSet keySet();

    FloatCollection valueCollection();
}
