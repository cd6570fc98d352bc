/*
 * Primitive entry exposing a char key and its short value.
 */
package com.tradplus.ads;

public interface CharShortEntry extends PrimitiveValue {

    char getKey();

    short value();

}
