/*
 * Declares one check by which an implementer reports whether its current state is valid.
 */
package com.dalrivio.publik.fragment;

public interface Validatable {
    boolean isValid();
}
