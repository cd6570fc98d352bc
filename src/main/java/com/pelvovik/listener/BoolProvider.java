/*
 * Reports a single yes-or-no state through isActive.
 */
package com.pelvovik.listener;

public interface BoolProvider {
    boolean isActive();
}
