/*
 * Loads local media for a GroupListView and hands it over grouped by directory, dropping the
 * result if the view has gone.
 */
package com.dalrivio.publik.presenter;

import android.content.Context;

import com.dalrivio.publik.model.DirInfo;
import com.dalrivio.publik.remote.DataSource;
import com.dalrivio.publik.remote.LocalDataSource;
import com.dalrivio.publik.view.GroupListView;

import java.util.List;

public class ListPresenter<V extends GroupListView> extends BasePresenter<V> {
    private DataSource dataSource;

    public ListPresenter(Context context) {
        dataSource = new LocalDataSource(context);
    }

    public void loadData(boolean isVideo) {
        if(!hasView()){
            return;
        }
        view.get().showLoading();
        // Passes false as the first flag, where FlatListPresenter passes true.
        dataSource.loadData(false, isVideo, new DataSource.Callback() {
            @Override
            public void onDataLoaded(List<DirInfo> items) {
                if(!hasView()){
                    return;
                }
                view.get().showGroups(items);
            }
        });

    }

}
