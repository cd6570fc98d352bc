/*
 * Interface for a map with primitive long keys and primitive short values. It declares lookup,
 * put, remove and in-place adjustment, plus bulk copying from another such map or from a boxed
 * java.util.Map. It also declares traversal by predicate, procedure, iterator or key and value
 * views, and exposes a no-entry key and a no-entry value.
 */
package com.tradplus.ads;

import java.util.Map;

public interface LongShortMap {

    short adjustOrPutValue(long key, short adjustAmount, short putAmount);

    boolean adjustValue(long key, short amount);

    void clear();

    boolean containsKey(long key);

    boolean containsValue(short value);

    boolean forEachEntry(LongShortPredicate procedure);

    boolean forEachKey(KeyProcedure procedure);

    boolean forEachValue(ValueProcedure procedure);

    short get(long key);

    long getNoEntryKey();

    short getNoEntryValue();

    boolean increment(long key);

    boolean isEmpty();

    LongShortIterator iterator();

    LongSet keySet();

    long[] keys();

    long[] keys(long[] array);

    short put(long key, short value);

    void putAll(LongShortMap map);

    void putAll(Map<? extends Long, ? extends Short> map);

    short putIfAbsent(long key, short value);

    short remove(long key);

    boolean retainEntries(LongShortPredicate procedure);

    int size();

    void transformValues(ShortFunction function);

    PrimitiveShortCollection valueCollection();

    short[] values();

    short[] values(short[] array);
}
