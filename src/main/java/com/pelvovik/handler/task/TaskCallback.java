/*
 * Tells a task's owner that it finished or failed with a CustomException.
 */
package com.pelvovik.handler.task;

import com.pelvovik.model.CustomException;

public interface TaskCallback {
    void complete();
    void onError(CustomException exception);
}
