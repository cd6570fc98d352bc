package com.tradplus.ads;

import java.util.Map;

/**
 * A primitive map that uses char as its key and
 * int as its values.
 */
public interface CharIntMap {
    /**
     * Keys are primitive chars, so no key can be null.
     */
    char getNoEntryKey();

    /** @return size of the map as an int. */
    int size();

    /** @return true if the size() is 0 */
    boolean isEmpty();

    int remove(char key);

    /**
     * Put, remove and get return a primitive int, so they cannot report a missing key as null the
     * way a Map of boxed values can.
     */
    int put(char key, int value);

    void putAll(CharIntMap map);

    void putAll(Map<? extends Character, ? extends Integer> map);

    int putIfAbsent(char key, int value);

    /**
     * Both amounts are plain ints, so an adjustment can overflow and wrap like any int sum.
     */
    int adjustOrPutValue(char key, int adjust_amount, int put_amount);

    boolean adjustValue(char key, int adjust_amount);

    int get(char key);

    /** @return get the no-entry value for this map. */
    int getNoEntryValue();

    boolean containsKey(char key);

    boolean containsValue(int val);

    char[] keys();

    char[] keys(char[] array);

    IntCollection valueCollection();

    int[] values();

    int[] values(int[] array);

    CharSet keySet();

    CharIterator iterator();

    boolean forEachKey(CharPredicate procedure);

    boolean forEachValue(IntProcedure procedure);

    boolean forEachEntry(CharIntPredicate procedure);

    void transformValues(IntMapper function);

    boolean retainEntries(CharIntPredicate procedure);

    boolean increment(char key);

    void clear();
}
