/*
 * A RemoteException that carries a recorder error code set by its constructors.
 */
package com.alvaza.recorder;

import android.os.RemoteException;

public class RecorderException extends RemoteException {
    private int errorCode = -1;

    public RecorderException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public RecorderException(int errorCode, String message, Throwable cause) {
        super(message);
        this.errorCode = errorCode;
        initCause(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
