package com.ve.demo;

import android.util.SparseArray;

/**
 * Keeps the launcher's result handlers, by request code.
 */
public class FunctionHandler {
    private SparseArray<ActivityResultHandler> resultHandlers;

    public void registerActivityResultHandler(SparseArray<ActivityResultHandler> handlers) {
        resultHandlers = handlers;
    }
}
