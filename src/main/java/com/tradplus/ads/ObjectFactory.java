/*
 * Returns a new SizeRatioCalculator on each call to create.
 */
package com.tradplus.ads;

public class ObjectFactory {
    public SizeRatioCalculator create() {
        return new SizeRatioCalculator();
    }
}
