package com.pelvovik.model;

/**
 * A failure with a code that tells what went wrong.
 */
public class CustomException extends Exception {
    private final int code;

    public CustomException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
