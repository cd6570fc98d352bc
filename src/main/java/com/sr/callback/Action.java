/*
 * Callback that takes no arguments and returns nothing, run through invoke().
 */
package com.sr.callback;

public interface Action {
    void invoke();
}
