/*
 * Carries an integer error code together with a message and an optional cause, as a
 * RemoteException subtype; callers read the code through getErrorCode.
 */
package com.welnelin.utils;

import android.os.RemoteException;

public class NativeException extends RemoteException {

    private int errorCode = -1;

    public NativeException(int errCode, String detailMessage, Throwable throwable) {
        super(detailMessage);
        errorCode = errCode;
        initCause(throwable);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public NativeException(int errCode, String detailMessage) {
        this(errCode, detailMessage, null);
    }

}
