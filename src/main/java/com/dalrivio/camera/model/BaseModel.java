/*
 * Base for loaders that report to a ModelListener on the main thread. A main-looper Handler turns
 * MSG_DELIVER messages into deliverResult calls, and notifyFailed posts onFailed through the same
 * handler. Once cancel sets cancelled, deliverResult drops every result, including messages
 * already queued, and notifyFailed stops posting.
 */
package com.dalrivio.camera.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import java.util.List;

public abstract class BaseModel {

    public ModelListener listener;
    public boolean cancelled = false;

    public final int MSG_DELIVER = 200;

    public Handler handler = null;

    public BaseModel(@NonNull ModelListener listener) {
        this.listener = listener;
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_DELIVER) {
                    deliverResult((List) msg.obj);
                }
            }
        };
    }


    /**
     * cancelled is checked when the runnable is posted, not when it runs, so an onFailed posted
     * before cancel still reaches the listener.
     */
    public void notifyFailed() {
        if (listener != null && !cancelled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed();
                }
            });
        }
    }

    @MainThread
    public void deliverResult(List list) {
        if (listener != null && !cancelled)
            listener.onSuccess(list);
    }

    public void cancel() {
        cancelled = true;
    }
}
