/*
 * Declares a map from primitive byte keys to primitive char values. Besides get, put, remove and
 * the bulk operations, it exposes a no-entry key and a no-entry value. It also offers key and
 * value views and arrays, and forEach methods that take predicates and return a boolean. Values
 * can be adjusted, incremented or transformed in place, and entries can be filtered with
 * retainEntries.
 */
package com.tradplus.ads;

import java.util.Map;

public interface ByteCharMap {
    char getNoEntryValue();

    int size();

    boolean isEmpty();

    boolean containsKey(byte key);

    boolean containsValue(char val);

    char get(byte key);

    char putIfAbsent(byte key, char value);

    char put(byte key, char value);

    char remove(byte key);

    void putAll(Map<? extends java.lang.Byte, ? extends java.lang.Character> map);

    void putAll(ByteCharMap map);

    void clear();

    ByteSet keySet();

    byte[] keys();

    byte[] keys(byte[] array);

    CharCollection valueCollection();

    char[] values();

    char[] values(char[] array);

    boolean forEachKey(ByteKeyPredicate predicate);

    boolean forEachValue(CharPredicate predicate);

    boolean forEachEntry(ByteCharPredicate predicate);

    char adjustOrPutValue(byte key, char adjust_amount, char put_amount);

    boolean adjustValue(byte key, char amount);

    boolean increment(byte key);

    boolean retainEntries(ByteCharPredicate predicate);

    void transformValues(CharTransformer function);

    ByteIterator iterator();

    byte getNoEntryKey();
}
