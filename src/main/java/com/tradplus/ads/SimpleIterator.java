/*
 * Declares an iterator contract with only hasNext and remove, and no method returning an element.
 */
package com.tradplus.ads;

public interface SimpleIterator {
    boolean hasNext();

    void remove();
}
