package com.tradplus.ads;

import com.pelvovik.model.TransitionInfo;

import java.util.List;

/**
 * The view of MaterialDownloadPresenter: told when the material list starts loading and when it
 * has loaded, and how the download of one item ended.
 */
public interface DataCallback<T> {
    void onLoadStart();

    void onSuccess(List<T> list);

    void onDownloadSuccess(int index, TransitionInfo item);

    /**
     * @param resId the message to show, a string resource
     */
    void onDownloadFailed(int index, int resId);
}
