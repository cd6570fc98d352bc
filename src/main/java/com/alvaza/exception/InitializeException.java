package com.alvaza.exception;

/**
 * Thrown when the engine cannot be initialized (native library not loaded, key refused ...).
 */
public class InitializeException extends Exception {

    public InitializeException(String message) {
        super(message);
    }

    public InitializeException(Throwable cause) {
        super(cause);
    }

    public InitializeException(String message, Throwable cause) {
        super(message, cause);
    }
}
