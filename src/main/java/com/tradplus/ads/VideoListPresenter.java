/*
 * Loads media lists for an attached view from a RemoteDataSource. loadMediaList shows loading,
 * starts the load, and on success flattens the returned sources into image items for the view. The
 * view's attachment is checked again before delivery.
 */
package com.tradplus.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VideoListPresenter<V extends MediaListCallback> extends BasePresenter<V> {

    private DataSource2 dataSource;

    public VideoListPresenter(Context context) {
        dataSource = new RemoteDataSource(context);
    }

    /**
     * Returns without loading when no view is attached. Only the success callback is handled here,
     * and the flag is passed as the load's second argument.
     */
    public void loadMediaList(boolean categoryId) {
        if (!isViewAttached()) {
            return;
        }
        viewRef.get().showLoading();
        dataSource.load(true, categoryId, new DataSource2.LoadCallback() {
            @Override
            public void onSuccess(final List<com.dalrivio.publik.model.ImageSource> imageSources) {
                // Flattens each source's getImageItems() list into one list, in source order.
                List<com.dalrivio.publik.model.ImageItem2> tempList = new ArrayList<>();
                for (int i = 0, count = imageSources.size(); i < count; i++) {
                    tempList.addAll(imageSources.get(i).getImageItems());
                }
                if (!VideoListPresenter.this.isViewAttached()) {
                    return;
                }
                VideoListPresenter.this.viewRef.get().onSuccess(tempList);
            }
        });
    }
}
