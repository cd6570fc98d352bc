/*
 * Base task that keeps an Android Context alongside the task owner given to BaseTask.
 */
package com.tradplus.ads;

import android.content.Context;

import androidx.annotation.NonNull;

abstract class ContextTask extends BaseTask {

    Context context;

    public ContextTask(@NonNull TaskOwner taskOwner,Context context) {
        super(taskOwner);
        this.context = context;
    }
}
