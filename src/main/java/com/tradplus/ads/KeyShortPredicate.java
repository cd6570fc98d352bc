/*
 * Callback interface that tests a generic key with a short value and returns a boolean verdict.
 */
package com.tradplus.ads;

public interface KeyShortPredicate<K> {

    boolean test(K key, short value);
}
