package com.alvaza.base.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the outcome of an {@link AsyncHttpClient} request on the looper it was made with:
 * onStart, then onSuccess or onFailure, then onFinish.
 */
public class AsyncHttpResponseHandler {

    private final Handler handler;

    public AsyncHttpResponseHandler() {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public AsyncHttpResponseHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public void onStart() {
    }

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable error, String content) {
    }

    public void onFinish() {
    }

    void sendStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onStart();
            }
        });
    }

    void sendSuccess(final int statusCode, final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleSuccess(statusCode, content);
                onFinish();
            }
        });
    }

    void sendFailure(final Throwable error, final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(error, content);
                onFinish();
            }
        });
    }

    /** Runs on the handler's looper; subclasses turn the body into other forms here. */
    protected void handleSuccess(int statusCode, String content) {
        onSuccess(statusCode, content);
    }
}
