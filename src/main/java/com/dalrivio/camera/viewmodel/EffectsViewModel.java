/*
 * Keeps the liked effect filters and a list of sort tabs, plus LiveData for the current effect and
 * filter. Saves and deletes go through EffectFilterDao.getLikes() on the calling thread, after
 * which refresh() reloads the whole liked list on a ThreadPoolUtils worker and posts it to
 * filterList. Unlike the category-based likes, queryFilters returns every saved filter with no
 * type filter.
 */
package com.dalrivio.camera.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tradplus.ads.EffectFilterDao;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.EffectInfo;
import com.dalrivio.camera.R;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ISortApi;

import java.util.ArrayList;
import java.util.List;

public class EffectsViewModel extends AndroidViewModel {
    private MutableLiveData<List<EffectFilterInfo>> filterList = new MutableLiveData<>();
    private MutableLiveData<EffectInfo> effectInfo = new MutableLiveData<>();
    private MutableLiveData<EffectFilterInfo> filterInfo = new MutableLiveData<>();
    private MutableLiveData<List<ISortApi>> sortListLive = new MutableLiveData<>(
            new ArrayList<>());

    public EffectsViewModel(@NonNull Application application) {
        super(application);
        EffectFilterDao.getLikes().init(application);
    }

    private void loadFilters() {
        List<EffectFilterInfo> list = queryFilters();
        filterList.postValue(list);
    }

    public void addFilter(EffectFilterInfo info) {
        EffectFilterDao.getLikes().save(info);
        refresh();
    }

    public void addLikeSort() {
        // Inserts the like tab at index 0 of the held list in place, without notifying observers
        // and without checking whether one is already there.
        sortListLive.getValue().add(0, createLikeSort());
    }

    public ISortApi createLikeSort() {
        return new ISortApi("_like",
                getApplication().getString(R.string.vecamera_like));
    }

    public MutableLiveData<EffectInfo> getEffectInfo() {
        return effectInfo;
    }

    public MutableLiveData<EffectFilterInfo> getFilterInfo() {
        return filterInfo;
    }

    public MutableLiveData<List<EffectFilterInfo>> getFilterList() {
        return filterList;
    }

    public MutableLiveData<List<ISortApi>> getSortListLive() {
        return sortListLive;
    }

    public boolean isLikeSelected() {
        // Only the first tab counts: an empty list, or a first tab whose id is not "_like", gives
        // false.
        if (sortListLive.getValue().size() > 0) {
            return "_like".equals(sortListLive.getValue().get(0).getId());
        }
        return false;
    }

    public boolean hasFilter(String input) {
        // Filters are keyed by URL; hasFilter, removeFilter and this lookup all take the same
        // string.
        EffectFilterInfo info = EffectFilterDao.getLikes().findByUrl(input);
        return info != null;
    }

    public void refresh() {
        ThreadPoolUtils.executeEx(() -> {
            loadFilters();
        });
    }

    public List<EffectFilterInfo> queryFilters() {
        List<EffectFilterInfo> list = EffectFilterDao.getLikes().queryAll();
        return list;
    }

    public void removeFilter(String input) {
        EffectFilterDao.getLikes().deleteByUrl(input);
        refresh();
    }

    public void removeLikeSort() {
        // Guarded so only a like tab sitting at index 0 is removed; other tabs are left alone.
        if (isLikeSelected()) {
            sortListLive.getValue().remove(0);
        }
    }
}
