package com.tradplus.ads;

import java.util.Map;
import java.util.Set;

/**
 * Interface for maps where key is Object, value is double
 */
public interface ObjectDoubleMap<K> {

    /**
     * Value that stands for a missing entry. {@link #get(Object)} returns this value
     * when there is no entry for a key.
     */
    double getNoEntryValue();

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
    boolean containsKey(Object key);

    /**
     * Checks if the map contains the specific value
     *
     * @param value
     * @return If value is used in map
     */
    boolean containsValue(double value);

    /**
     * Returns the value associated with key.
     *
     * @param key
     * @return Value or {@link #getNoEntryValue()} if it doesn't exist
     */
    double get(Object key);

    /**
     * Associates the value with the key.
     *
     * @param key
     * @param value
     * @return The old value
     */
    double put(K key, double value);

    /**
     * Removes the value associated with the key.
     *
     * @param key
     * @return The old value
     */
    double remove(Object key);

    /**
     * Returns the keys in the map
     *
     * @return array of keys
     */
    Object[] keys();

    /**
     * Returns the keys in the map, using dest where possible.
     */
    K[] keys(K[] dest);

    /**
     * Returns the values in the map
     *
     * @return array of values
     */
    double[] values();

    /**
     * Returns the values in the map, using dest where possible.
     */
    double[] values(double[] dest);

    /**
     * Takes entries from another ObjectDoubleMap whose keys are K or a subtype.
     */
    void putAll(ObjectDoubleMap<? extends K> map);
    /**
     * Values arrive boxed; a null Double cannot be unboxed to double.
     */
    void putAll(Map<? extends K, ? extends Double> map);

    /**
     * Returns a set of keys.
     */
    Set<K> keySet();

    /**
     * Returns a collection of the values.
     */
    DoubleCollection valueCollection();

    /**
     * Returns an iterator over the entries
     */
    ObjectDoubleIterator<K> iterator();

    /**
     * Computes a new value for each entry with the given function.
     *
     * @param function used to compute new values
     */
    void transformValues(DoubleValueFunction function);

    /**
     * Puts the value if the key has no entry yet.
     *
     * @param key key to check
     * @param value new value, if the key is missing
     */
    double putIfAbsent(K key, double value);

    /**
     * Adds 'amount' to the value of the key, or puts 'initialValueIfAbsent' if the key is missing.
     *
     * @param key key used as index into map
     * @param amount the amount which the value will be incremented by
     * @param initialValueIfAbsent initial value to be used if the entry is missing.
     * @return The value in the map after the adjustment has been performed.
     */
    double adjustOrPutValue(K key, double amount, double initialValueIfAbsent);

    /**
     * Adds 'amount' to the value of the key.
     *
     * @param key key used as index into map
     * @param amount The amount to increment to the value
     * @return true if there was an entry to be adjusted
     */
    boolean adjustValue(K key, double amount);

    /**
     * Retains only those entries in the map that pass the predicate test.
     *
     * @param filter predicate which returns false on entries which should be removed
     */
    boolean retainEntries(ObjectDoublePredicate<? super K> filter);

    /**
     * Increments the key's value by one.
     *
     * @param key increments the key's value
     */
    boolean increment(K key);

    /**
     * Predicate operates on each key/value pair in the map
     *
     * @return true if all key-value pairs pass the predicate
     */
    boolean forEachEntry(ObjectDoublePredicate<? super K> predicate);

    /**
     * Predicate operates on keys in the map
     *
     * @return true if all keys pass the predicate's test
     */
    boolean forEachKey(ObjectKeyPredicate<? super K> predicate);

    /**
     * Predicate operates on values in the map
     *
     * @return true if all values pass the predicate's test
     */
    boolean forEachValue(DoubleValuePredicate predicate);
}
