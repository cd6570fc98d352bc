/*
 * Declares a map from primitive short keys to short values, with adjust amounts also passed as
 * short. Bulk copies accept a boxed java.util.Map or another ShortShortMap. keySet returns a
 * ShortCollection, valueCollection a PrimitiveShortCollection and iterator a ShortNumber.
 * forEachKey and forEachValue share ValueProcedure, and the entry callbacks use
 * ShortEntryProcedure.
 */
package com.tradplus.ads;

import java.util.Map;

public interface ShortShortMap {
    short getNoEntryKey();

    short getNoEntryValue();

    int size();

    boolean isEmpty();

    boolean containsKey(short key);

    boolean containsValue(short value);

    short get(short key);

    short put(short key, short value);

    short remove(short key);

    void putAll(Map<? extends Short, ? extends Short> map);

    void putAll(ShortShortMap map);

    void clear();

    ShortCollection keySet();

    short[] keys();

    short[] keys(short[] array);

    PrimitiveShortCollection valueCollection();

    short[] values();

    short[] values(short[] array);

    ShortNumber iterator();

    boolean forEachKey(ValueProcedure procedure);

    boolean forEachValue(ValueProcedure procedure);

    boolean forEachEntry(ShortEntryProcedure procedure);

    short putIfAbsent(short key, short value);

    boolean increment(short key);

    boolean retainEntries(ShortEntryProcedure procedure);

    void transformValues(ShortFunction function);

    boolean adjustValue(short key, short amount);

    short adjustOrPutValue(short key, short adjustAmount, short putAmount);
}
