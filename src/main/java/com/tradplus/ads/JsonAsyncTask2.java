/*
 * Base AsyncTask that takes Object parameters and produces a String result, holding a JsonSource
 * whose getPayload supplies JSON and whose acceptPayload takes returned JSON. Subclasses supply
 * the background work. When a task finishes, onPostExecute runs on the main thread and hands the
 * task itself, not its result string, to the listener if one was set.
 */
package com.tradplus.ads;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class JsonAsyncTask2 extends AsyncTask<Object, Void, String> {
    protected final JsonSource source;
    private ResultListener listener;

    public JsonAsyncTask2(JsonSource source) {
        this.source = source;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(String result) {
        // Without a listener, completion goes unreported; set the listener before the task can
        // finish.
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }

    /**
     * Executes this task on the given executor.
     *
     * @param executor an executor for executing asynchronous task
     */
    public void executeOn(ThreadPoolExecutor executor) {
        // Runs the task on the caller's pool instead of AsyncTask's default executor, so several
        // tasks can run in parallel.
        executeOnExecutor(executor);
    }

    public interface ResultListener {
        void onTaskFinished(JsonAsyncTask2 task);
    }

    public interface JsonSource {
        JSONObject getPayload();

        void acceptPayload(JSONObject returnJSON);
    }
}
