/*
 * Declares a single callback, onBackPressed, that implementers answer with a boolean result.
 */
package com.dalrivio.publik.fragment;

public interface BackPressListener {
    public boolean onBackPressed();
}
