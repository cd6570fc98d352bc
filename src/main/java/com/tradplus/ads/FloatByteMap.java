package com.tradplus.ads;

import java.util.Map;

/**
 * Interface for maps where key is float, value is byte
 */
public interface FloatByteMap {

    /**
     * Key value that stands for a missing key.
     */
    float getNoEntryKey();

    /**
     * Value that stands for a missing entry. {@link #get(float)} returns this value
     * when there is no entry for a key.
     */
    byte getNoEntryValue();

    /**
     * Number of items in the map.
     *
     * @return Number of elements
     */
    int size();

    /**
     * Checks if the map is empty.
     */
    boolean isEmpty();

    /**
     * Removes all entries from the map.
     */
    void clear();

    /**
     * Checks if the map contains the specific key
     *
     * @param key
     * @return If key is in map
     */
    boolean containsKey(float key);

    /**
     * Checks if the map contains the specific value
     *
     * @param value
     * @return If value is used in map
     */
    boolean containsValue(byte value);

    /**
     * Returns the value associated with key.
     *
     * @param key
     * @return Value or {@link #getNoEntryValue()} if it doesn't exist
     */
    byte get(float key);

    /**
     * Associates the value with the key.
     *
     * @param key
     * @param value
     * @return The old value
     */
    byte put(float key, byte value);

    /**
     * Removes the value associated with the key.
     *
     * @param key
     * @return The old value
     */
    byte remove(float key);

    /**
     * Returns the keys in the map
     *
     * @return array of keys
     */
    float[] keys();

    /**
     * Returns the keys in the map, using dest where possible.
     */
    float[] keys(float[] dest);

    /**
     * Returns the values in the map
     *
     * @return array of values
     */
    byte[] values();

    /**
     * Returns the values in the map, using dest where possible.
     */
    byte[] values(byte[] dest);

    /**
     * Takes entries from another FloatByteMap with primitive keys and values.
     */
    void putAll(FloatByteMap map);
    /**
     * Entries arrive boxed; a null key or value cannot be unboxed to float or byte.
     */
    void putAll(Map<? extends Float, ? extends Byte> map);

    /**
     * Returns a set of keys.
     */
    FloatSet keySet();

    /**
     * Returns a collection of the values.
     */
    ByteCollection valueCollection();

    /**
     * Returns an iterator over the entries
     */
    FloatByteIterator iterator();

    /**
     * Computes a new value for each entry with the given function.
     *
     * @param function used to compute new values
     */
    void transformValues(ByteValueFunction function);

    /**
     * Puts the value if the key has no entry yet.
     *
     * @param key key to check
     * @param value new value, if the key is missing
     */
    byte putIfAbsent(float key, byte value);

    /**
     * Adds 'amount' to the value of the key, or puts 'initialValueIfAbsent' if the key is missing.
     *
     * @param key key used as index into map
     * @param amount the amount which the value will be incremented by
     * @param initialValueIfAbsent initial value to be used if the entry is missing.
     * @return The value in the map after the adjustment has been performed.
     */
    byte adjustOrPutValue(float key, byte amount, byte initialValueIfAbsent);

    /**
     * Adds 'amount' to the value of the key.
     *
     * @param key key used as index into map
     * @param amount The amount to increment to the value
     * @return true if there was an entry to be adjusted
     */
    boolean adjustValue(float key, byte amount);

    /**
     * Retains only those entries in the map that pass the predicate test.
     *
     * @param filter predicate which returns false on entries which should be removed
     */
    boolean retainEntries(FloatBytePredicate filter);

    /**
     * Increments the key's value by one.
     *
     * @param key increments the key's value
     */
    boolean increment(float key);

    /**
     * Predicate operates on each key/value pair in the map
     *
     * @return true if all key-value pairs pass the predicate
     */
    boolean forEachEntry(FloatBytePredicate predicate);

    /**
     * Predicate operates on keys in the map
     *
     * @return true if all keys pass the predicate's test
     */
    boolean forEachKey(FloatKeyPredicate predicate);

    /**
     * Predicate operates on values in the map
     *
     * @return true if all values pass the predicate's test
     */
    boolean forEachValue(ByteKeyPredicate predicate);
}
