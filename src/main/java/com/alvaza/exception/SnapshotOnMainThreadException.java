package com.alvaza.exception;

/**
 * Thrown when a snapshot, which decodes synchronously, is asked for on the main thread.
 */
public class SnapshotOnMainThreadException extends RuntimeException {

    public SnapshotOnMainThreadException(String message) {
        super(message);
    }
}
