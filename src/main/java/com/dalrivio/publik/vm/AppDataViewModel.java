/*
 * Loads a category's item list from cached JSON on a pool thread and publishes it through
 * LiveData. configure must run before fetch, because loadItems reads the folder and category set
 * there.
 */
package com.dalrivio.publik.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dalrivio.camera.model.SortModel;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.utils.ResourceCache;

import java.util.ArrayList;

/**
 *  this will run on thread pool
 */
public class AppDataViewModel<E> extends ViewModel {

    private String folder;
    private String category;

    private MutableLiveData<ArrayList<E>> results = new MutableLiveData<>();

    // …if the data takes long time to preprocess
    // this operation should run on new threads
    // and notified by LiveData when ready
    private void loadItems(final String relName)
    {
        // Only the three categories below are parsed; for any other category, non-empty data posts
        // nothing, so observers keep the previous value.
        String data = ResourceCache.loadSubCategoryJson(folder, category, relName);
        if(!TextUtils.isEmpty(data)) {
            if ("sub_title".equals(category)) {
                ArrayList fonts = SortModel.parseSubtitles(data);
                // postValue is used because this runs on a pool thread; the unchecked cast relies
                // on E matching the list type of the configured category.
                results.postValue((ArrayList<E>) fonts);
            } else if ("ani_subtitle".equals(category)) {
                ArrayList fonts = SortModel.parseAnimations(data, relName);
                results.postValue((ArrayList<E>) fonts);

            }else if ("stickers".equals(category)) {
                ArrayList fonts = SortModel.parseStickers(data, relName);
                results.postValue((ArrayList<E>) fonts);
            }
        }else{
            // Empty or missing data posts null, which observers must handle.
            results.postValue(null);
        }
    }

    public MutableLiveData<ArrayList<E>> getResults() {
        return results;
    }

    public void configure(String folder, String category)
    {
        this.folder = folder;
        this.category = category;
    }

    public void fetch(final String relName)
    {
        ThreadPoolUtils.execute(()->loadItems(relName));
    }
}
