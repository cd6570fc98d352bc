/*
 * Declares a map from primitive int keys to int values. Single-entry operations take and return
 * ints, and putAll accepts a boxed java.util.Map or another IntIntMap. Traversal runs through
 * IntIntIterator or callbacks: forEachKey and forEachValue both take an IntProcedure, while
 * forEachEntry and retainEntries take an IntIntPredicate.
 */
package com.tradplus.ads;

import java.util.Map;

public interface IntIntMap {
    int getNoEntryKey();

    int getNoEntryValue();

    int size();

    boolean isEmpty();

    boolean containsKey(int key);

    boolean containsValue(int value);

    int get(int key);

    int put(int key, int value);

    int remove(int key);

    void putAll(Map<? extends Integer, ? extends Integer> map);

    void putAll(IntIntMap map);

    void clear();

    IntSet keySet();

    int[] keys();

    int[] keys(int[] array);

    IntCollection valueCollection();

    int[] values();

    int[] values(int[] array);

    IntIntIterator iterator();

    boolean forEachKey(IntProcedure procedure);

    boolean forEachValue(IntProcedure procedure);

    boolean forEachEntry(IntIntPredicate procedure);

    int putIfAbsent(int key, int value);

    boolean increment(int key);

    boolean retainEntries(IntIntPredicate procedure);

    void transformValues(IntMapper function);

    boolean adjustValue(int key, int amount);

    int adjustOrPutValue(int key, int adjustAmount, int putAmount);
}
