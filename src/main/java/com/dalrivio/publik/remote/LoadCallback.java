package com.dalrivio.publik.remote;

import java.util.List;

/**
 * Told how a list load ended: the items, or that it failed.
 */
public interface LoadCallback<T> {
    void onSuccess(List<T> list);

    void onFailed();
}
