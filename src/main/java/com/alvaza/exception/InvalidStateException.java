package com.alvaza.exception;

/**
 * Thrown when the engine is called in a state that does not allow the call (not initialized, not built ...).
 */
public class InvalidStateException extends Exception {

    public InvalidStateException(String message) {
        super(message);
    }
}
