package com.tradplus.ads;

/**
 * Both arguments are primitives, so neither can be null or boxed.
 */
public interface ShortDoublePredicate {
    /**
     * Applies this predicate to the given arguments.
     *
     * @param first the first input argument
     * @param second the second input argument
     * @return {@code true} if the input arguments match the predicate, otherwise {@code false}
     */
    boolean test(short first, double second);
}
