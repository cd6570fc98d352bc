/*
 * Contract for a map from primitive char keys to char values, with map operations shaped for char:
 * bulk copy from a boxed Map or another CharValueMap, key and value arrays, predicate-driven
 * iteration and filtering, in-place value transforms and increment or adjustment by an amount.
 * Because get and remove return a primitive char, they cannot signal a missing key with null.
 */
package com.tradplus.ads;

import java.util.Map;

public interface CharValueMap {
    char getNoEntryKey();

    char getNoEntryValue();

    char put(char key, char value);

    char putIfAbsent(char key, char value);

    void putAll(Map<? extends Character, ? extends Character> map);

    void putAll(CharValueMap map);

    char get(char key);

    char remove(char key);

    int size();

    boolean isEmpty();

    boolean containsKey(char key);

    boolean containsValue(char value);

    char[] keys();

    char[] keys(char[] array);

    char[] values();

    char[] values(char[] array);

    CharCharIterator iterator();

    boolean forEachKey(CharPredicate procedure);

    boolean forEachValue(CharPredicate procedure);

    boolean forEachEntry(CharPairPredicate procedure);

    boolean retainEntries(CharPairPredicate procedure);

    void transformValues(CharTransformer function);

    boolean increment(char key);

    boolean adjustValue(char key, char amount);

    char adjustOrPutValue(char key, char adjust_amount, char put_amount);

    void clear();

    CharSet keySet();

    CharCollection valueCollection();
}
