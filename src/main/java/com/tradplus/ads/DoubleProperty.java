/*
 * Property with two double accessors, getDouble and value.
 */
package com.tradplus.ads;

public interface DoubleProperty extends Property {
    double getDouble();
    double value();
}
