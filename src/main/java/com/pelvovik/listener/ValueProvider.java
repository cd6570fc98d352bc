package com.pelvovik.listener;

public interface ValueProvider {
    /**
     * getValue reads the current int; reset restores the starting state.
     */
    int getValue();
    void reset();
}
