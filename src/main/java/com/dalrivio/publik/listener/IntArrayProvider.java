/*
 * Supplies an int array of values on demand.
 */
package com.dalrivio.publik.listener;

public interface IntArrayProvider {
    int[] getValues();
}
