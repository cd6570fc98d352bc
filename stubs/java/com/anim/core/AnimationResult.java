/*
 * Stand-in for the load result of the AE animation library the engine bundles (a modified Lottie,
 * not served by any registry): the composition read, or the exception that stopped it.
 */
package com.anim.core;

public final class AnimationResult<V> {
    private final V value;
    private final Throwable exception;

    AnimationResult(V value, Throwable exception) {
        this.value = value;
        this.exception = exception;
    }

    public V getValue() {
        return value;
    }

    public Throwable getException() {
        return exception;
    }
}
