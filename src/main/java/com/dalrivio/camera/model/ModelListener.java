package com.dalrivio.camera.model;

import java.util.List;

/**
 * Result callback of the cloud models; BaseModel posts both calls on the main thread.
 */
public interface ModelListener<T> {
    void onSuccess(List<T> list);

    void onFailed();
}
