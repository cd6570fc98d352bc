package com.tradplus.ads;

/**
 * Two-argument predicate over primitive doubles, so no boxing is needed.
 */
public interface DoubleBiPredicate {

    /**
     * Evaluates this predicate on the given arguments.
     *
     * @param first  the first input argument
     * @param second the second input argument
     * @return {@code true} if the input arguments match the predicate,
     * otherwise {@code false}
     */
    boolean test(double first, double second);
}
