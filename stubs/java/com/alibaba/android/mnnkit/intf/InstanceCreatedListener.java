// Stand-in for the MNN kit (com.alibaba.android.mnnkit, not served): runs without a model and finds nothing.
package com.alibaba.android.mnnkit.intf;

public interface InstanceCreatedListener<T> {
    void onSucceeded(T instance);

    void onFailed(int errorCode, Error error);
}
