/*
 * Contract for a map from primitive double keys to short values, so callers avoid boxing;
 * getNoEntryKey and getNoEntryValue expose the sentinel key and value that stand for no entry.
 * Entries arrive through single puts, a boxed Map or another DoubleShortMap, and leave as arrays,
 * a DoubleSet, an iterator or boolean-returning visitor passes, while retainEntries,
 * transformValues and the increment and adjust methods change stored entries.
 */
package com.tradplus.ads;

import java.util.Map;

public interface DoubleShortMap {
    double getNoEntryKey();

    short getNoEntryValue();

    short put(double key, short value);

    short putIfAbsent(double key, short value);

    void putAll(Map<? extends Double, ? extends Short> map);

    void putAll(DoubleShortMap map);

    void clear();

    short get(double key);

    boolean containsKey(double key);

    boolean containsValue(short value);

    short remove(double key);

    int size();

    boolean isEmpty();

    double[] keys();

    double[] keys(double[] array);

    short[] values();

    short[] values(short[] array);

    DoubleSet keySet();

    DoubleShortIterator iterator();

    boolean forEachKey(DoublePredicate procedure);

    boolean forEachValue(ValueProcedure procedure);

    boolean forEachEntry(DoubleShortProcedure procedure);

    boolean retainEntries(DoubleShortProcedure procedure);

    PrimitiveShortCollection valueCollection();

    void transformValues(ShortFunction function);

    boolean increment(double key);

    boolean adjustValue(double key, short amount);

    short adjustOrPutValue(double key, short adjustAmount, short putAmount);
}
