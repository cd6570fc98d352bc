package com.tradplus.ads;

/**
 * Predicate over a primitive long and char pair, so no boxing is needed.
 */
public interface LongCharPredicate {

    /**
     * Evaluates this predicate on the given arguments.
     *
     * @param first  the first input argument
     * @param second the second input argument
     * @return {@code true} if the input arguments match the predicate,
     * otherwise {@code false}
     */
    boolean test(long first, char second);
}
