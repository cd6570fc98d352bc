/*
 * Lazily starts one HandlerThread and hands out a Handler on its looper, which ExSurfaceTexture
 * uses to receive frame-available callbacks.
 */
package com.alvaza.internal.editor;

import android.os.Handler;
import android.os.HandlerThread;

class SurfaceThread {

    private HandlerThread thread;
    private Handler handler;

    private static SurfaceThread instance;

    private SurfaceThread() {
        thread = new HandlerThread("SurfaceHandlerThread");
        thread.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // ready when the constructor returns.
        handler = new Handler(thread.getLooper());
    }

    public static SurfaceThread getInstance() {
        if (instance == null) {
            instance = new SurfaceThread();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
