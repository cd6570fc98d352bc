package com.dalrivio.publik.listener;

/**
 * Told when a piece of work the screen waits for has ended.
 */
public interface ResultListener {
    /**
     * @param result what came of it (1: done and kept)
     */
    void onResult(int result);
}
