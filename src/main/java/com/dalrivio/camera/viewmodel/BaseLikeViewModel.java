/*
 * Keeps a list of liked items of one category and a list of sort tabs for the UI. Writes go
 * through LikeDataManager on the calling thread, then refresh() reloads the category on a
 * ThreadPoolUtils worker and posts the result to itemsLive. Subclasses set category in their own
 * constructor, after this one has already run init.
 */
package com.dalrivio.camera.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tradplus.ads.LikeDataManager;
import com.tradplus.ads.LikeInfo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.R;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class BaseLikeViewModel extends AndroidViewModel {
    /**
     * Stays 0 until a subclass constructor assigns it; queryItems and addItem read it at call
     * time, so the subclass value is the one used.
     */
    protected int category;
    private MutableLiveData<List<LikeInfo>> itemsLive = new MutableLiveData<>();
    private MutableLiveData<List<ISortApi>> sortListLive = new MutableLiveData<>(
            new ArrayList<>());

    public BaseLikeViewModel(@NonNull Application application) {
        super(application);
        LikeDataManager.getInstance().init(application);
    }

    private void loadItems() {
        List<LikeInfo> list = queryItems();
        itemsLive.postValue(list);
    }

    public void addItem(String input, String name, String display, String cover) {
        // The argument order differs from the parameters: display comes first, then input, which
        // hasItem and removeItem use as the lookup key.
        LikeInfo info = new LikeInfo(display, input, name, cover, category);
        LikeDataManager.getInstance().insert(info);
        refresh();
    }

    public void addLikeSort() {
        // Edits the held list in place, so observers of sortListLive are not notified, and a
        // second call adds another like tab at index 0.
        sortListLive.getValue().add(0, createLikeSort());
    }

    public ISortApi createLikeSort() {
        return new ISortApi("_like",
                getApplication().getString(R.string.vecamera_like));
    }

    public MutableLiveData<List<LikeInfo>> getItemsLive() {
        return itemsLive;
    }

    public MutableLiveData<List<ISortApi>> getSortListLive() {
        return sortListLive;
    }

    public boolean isLikeSelected() {
        // An empty tab list counts as not selected; only the first tab is checked.
        if (sortListLive.getValue().size() > 0) {
            return "_like".equals(sortListLive.getValue().get(0).getId());
        }
        return false;
    }

    public boolean hasItem(String input) {
        LikeInfo info = LikeDataManager.getInstance().queryByUrl(input);
        return info != null;
    }

    public void refresh() {
        ThreadPoolUtils.executeEx(() -> {
            loadItems();
        });
    }

    public List<LikeInfo> queryItems() {
        List<LikeInfo> list = LikeDataManager.getInstance().queryByType(category);
        return list;
    }

    public void removeItem(String input) {
        LikeDataManager.getInstance().delete(input);
        refresh();
    }

    public void removeLikeSort() {
        if (isLikeSelected()) {
            sortListLive.getValue().remove(0);
        }
    }
}
