/*
 * Declares a map from primitive float keys to primitive char values. It covers single and bulk
 * puts, in-place adjustment, removal, key and value views, and an iterator. Iteration and
 * filtering take callbacks (FloatKeyPredicate, CharPredicate, EntryProcedure) and return a
 * boolean. Because primitives cannot be null, getNoEntryKey and getNoEntryValue expose the float
 * and char that stand for an absent entry.
 */
package com.tradplus.ads;

import java.util.Map;

public interface FloatCharMap {
    void putAll(Map<? extends Float, ? extends Character> map);

    void putAll(FloatCharMap map);

    void transformValues(CharTransformer function);

    char adjustOrPutValue(float key, char adjustAmount, char putAmount);

    boolean adjustValue(float key, char amount);

    boolean forEachKey(FloatKeyPredicate procedure);

    boolean forEachValue(CharPredicate procedure);

    boolean forEachEntry(EntryProcedure procedure);

    boolean retainEntries(EntryProcedure procedure);

    boolean increment(float key);

    float getNoEntryKey();

    char getNoEntryValue();

    int size();

    boolean isEmpty();

    boolean containsKey(float key);

    boolean containsValue(char value);

    char get(float key);

    char put(float key, char value);

    char putIfAbsent(float key, char value);

    char remove(float key);

    void clear();

    FloatSet keySet();

    float[] keys();

    float[] keys(float[] array);

    CharCollection valueCollection();

    char[] values();

    char[] values(char[] array);

    FloatCharIterator iterator();
}
