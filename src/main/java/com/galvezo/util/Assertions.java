package com.galvezo.util;

/**
 * Checks that stop the program when an object is used in a state it does not allow.
 */
public final class Assertions {
    private Assertions() {
    }

    /**
     * @throws IllegalStateException when the expression is false
     */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
