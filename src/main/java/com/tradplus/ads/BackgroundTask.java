/*
 * Async task whose background step passes null to its source's consume method and returns null.
 */
package com.tradplus.ads;

public class BackgroundTask extends JsonAsyncTask {
    public BackgroundTask(JsonAsyncTask.JsonSource source) {
        super(source);
    }

    @Override
    protected String doInBackground(Object... objects) {
        source.consume(null);
        return null;
    }

}
