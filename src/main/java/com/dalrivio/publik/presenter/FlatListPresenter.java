/*
 * Loads local media for an ItemListView and joins the per-directory results into one MediaItem
 * list, videos or not as isVideo asks.
 */
package com.dalrivio.publik.presenter;

import android.content.Context;

import com.dalrivio.publik.model.DirInfo;
import com.dalrivio.publik.model.MediaItem;
import com.dalrivio.publik.remote.DataSource;
import com.dalrivio.publik.remote.LocalDataSource;
import com.dalrivio.publik.view.ItemListView;

import java.util.ArrayList;
import java.util.List;

public class FlatListPresenter<V extends ItemListView> extends BasePresenter<V> {
    private DataSource dataSource;

    public FlatListPresenter(Context context) {
        dataSource = new LocalDataSource(context);
    }

    public void loadData(final boolean isVideo) {
        if(!hasView()){
            return;
        }
        view.get().showLoading();
        // Passes true as the first flag, where ListPresenter passes false.
        dataSource.loadData(true, isVideo, new DataSource.Callback() {
            @Override
            public void onDataLoaded(List<DirInfo> items) {
                // Flattened in directory order before the view check; nothing is shown if the view
                // went away meanwhile.
                List<MediaItem> list = new ArrayList<>();
                int size = items.size();
                for (int i = 0; i < size; i++) {
                    list.addAll(items.get(i).getList());
                }
                if(!hasView()){
                    return;
                }
                view.get().showItems(list);
            }
        });

    }

}
