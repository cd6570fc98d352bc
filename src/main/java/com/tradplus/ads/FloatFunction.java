package com.tradplus.ads;

/**
 * Maps one primitive float to another, avoiding boxing.
 */
public interface FloatFunction {
    /**
     * Applies this function to the given argument.
     *
     * @param value the function argument
     * @return the function result
     */
    float apply(float value);
}
