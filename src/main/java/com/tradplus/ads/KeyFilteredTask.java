/*
 * Base for JsonAsyncTask subclasses that hold filter keys, request params and a start time. The
 * key set is copied, so later changes the caller makes to it don't reach the task.
 */
package com.tradplus.ads;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class KeyFilteredTask extends JsonAsyncTask {
    protected final HashSet<String> filteredKeys;
    protected final JSONObject params;
    protected final long startTimeMs;

    public KeyFilteredTask(JsonAsyncTask.JsonSource jsonSource, HashSet<String> filteredKeys, JSONObject params, long startTimeMs) {
        super(jsonSource);
        this.filteredKeys = new HashSet<>(filteredKeys);
        this.params = params;
        this.startTimeMs = startTimeMs;
    }
}
