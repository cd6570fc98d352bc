package com.alvaza.exception;

/**
 * Thrown when an argument handed to the engine is invalid (a null or unreadable media, a wrong time range ...).
 */
public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
