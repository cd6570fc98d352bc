/*
 * Adapts a task failure listener to FilterErrorCallback. When the task fails, the stored filter
 * list is passed on together with the exception. When no callback is set, a failure does nothing.
 */
package com.dalrivio.lite;

import com.google.android.gms.tasks.OnFailureListener;
import com.alvaza.models.VisualFilterConfig;

import java.util.List;

class FilterFailureListener implements OnFailureListener {

    private final List<VisualFilterConfig> filters; //过滤器
    private final FilterErrorCallback callback;

    public FilterFailureListener(List<VisualFilterConfig> filters, FilterErrorCallback callback) {
        this.filters = filters;
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        if (callback != null)
            callback.onFailure(e,filters);
    }


}
