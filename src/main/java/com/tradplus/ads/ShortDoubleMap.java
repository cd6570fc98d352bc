/*
 * Declares a map from primitive short keys to primitive double values, with lookup, update, bulk
 * copy, iteration, filtering and in-place transform operations, and it holds no state of its own.
 * getNoEntryKey and getNoEntryValue report the key and value that an implementation treats as no
 * entry.
 */
package com.tradplus.ads;

import java.util.Map;

public interface ShortDoubleMap {
    short getNoEntryKey();

    double getNoEntryValue();

    double put(short key, double value);

    void putAll(ShortDoubleMap map);

    /**
     * Takes a boxed java.util.Map, so entries from standard collections can be copied in.
     */
    void putAll(Map<? extends Short, ? extends Double> map);

    double get(short key);

    double putIfAbsent(short key, double value);

    double remove(short key);

    int size();

    boolean isEmpty();

    boolean containsKey(short key);

    boolean containsValue(double value);

    double adjustOrPutValue(short key, double adjust_amount, double put_amount);

    boolean adjustValue(short key, double amount);

    boolean increment(short key);

    void clear();

    ShortCollection keySet();

    short[] keys();

    short[] keys(short[] array);

    DoubleCollection valueCollection();

    ShortDoubleIterator iterator();

    double[] values();

    double[] values(double[] array);

    boolean forEachKey(ValueProcedure procedure);

    boolean forEachValue(DoublePredicate procedure);

    boolean forEachEntry(ShortDoublePredicate procedure);

    boolean retainEntries(ShortDoublePredicate procedure);

    void transformValues(DoubleValueFunction function);
}
