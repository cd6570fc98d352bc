/*
 * Declares a map from primitive char keys to double values. Single-entry operations take and
 * return primitives, and putAll accepts a boxed java.util.Map or another CharDoubleMap. Traversal
 * runs through CharDoubleIterator or callbacks: CharPredicate for keys, DoublePredicate for
 * values, and CharDoubleProcedure for entries and retainEntries.
 */
package com.tradplus.ads;

import java.util.Map;

public interface CharDoubleMap {
    char getNoEntryKey();

    double getNoEntryValue();

    int size();

    boolean isEmpty();

    boolean containsKey(char key);

    boolean containsValue(double value);

    double get(char key);

    double put(char key, double value);

    double remove(char key);

    void putAll(Map<? extends Character, ? extends Double> map);

    void putAll(CharDoubleMap map);

    void clear();

    CharSet keySet();

    char[] keys();

    char[] keys(char[] array);

    DoubleCollection valueCollection();

    double[] values();

    double[] values(double[] array);

    CharDoubleIterator iterator();

    boolean forEachKey(CharPredicate procedure);

    boolean forEachValue(DoublePredicate procedure);

    boolean forEachEntry(CharDoubleProcedure procedure);

    double putIfAbsent(char key, double value);

    boolean increment(char key);

    boolean retainEntries(CharDoubleProcedure procedure);

    void transformValues(DoubleOperator function);

    /**
     * adjustValue and adjustOrPutValue take their amounts as doubles, matching the value type.
     */
    boolean adjustValue(char key, double amount);

    double adjustOrPutValue(char key, double adjustAmount, double putAmount);
}
