/*
 * Loads the sort entries for a category from cached JSON on a pool thread, publishes them through
 * LiveData, and serves later requests from the stored value.
 */
package com.dalrivio.publik.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrivio.camera.model.SortModel;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.utils.ResourceCache;

import java.util.ArrayList;

/**
 *  model for sort api
 */
public class ISortApiViewModel extends ViewModel {

    private final boolean sortEnabled = true;

    private MutableLiveData<ArrayList<ISortApi>> results = new MutableLiveData<>();

    private void loadSortList(String category, String folderName)
    {
        String data;
        // sub_title and stickers are read through the typed loader with the fixed argument 146;
        // every other category uses the plain loader.
        if (!"sub_title".equals(category) && !"stickers".equals(category))
            data  = ResourceCache.loadCategoryJson(folderName, category);
        else
            data = ResourceCache.loadCategoryJsonWithType(folderName, category,146);

        if(!TextUtils.isEmpty(data)) {
            ArrayList<ISortApi> result = SortModel.parseSorts(data, category);
            results.postValue(result);
        }else{
            results.postValue(null);
        }
    }

    public MutableLiveData<ArrayList<ISortApi>> getResults() {
        return results;
    }

    // reposts the cached list if one was already loaded
    public void requestSort(String folderName, String category)
    {
        // getValue stays null while a load is pending or after a load posted null, so each such
        // call starts a new load. Once a list is stored it is posted again, and the folder and
        // category arguments are then ignored.
        if(results.getValue() == null)
            ThreadPoolUtils.execute(() -> loadSortList(category, folderName));
        else results.postValue(results.getValue());
    }
}
