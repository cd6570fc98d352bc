/*
 * Fetches the cover-template sort categories through SortModelEx for the category given to
 * setCategory, and publishes them through sortsLiveData. A non-null cached list is reposted
 * instead of being fetched again.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;

import java.util.ArrayList;
import java.util.List;

public class CoverTemplateViewModel extends AndroidViewModel {
    private MutableLiveData<List<ISortApi>> sortsLiveData = new MutableLiveData<>();
    private String category;

    public CoverTemplateViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<ISortApi>> getSortsLiveData() {
        return sortsLiveData;
    }

    /**
     * Read when loadCovers builds its request, so it has to be set before that call.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * A failure posts null, so observers must handle null, and the next call will fetch again.
     */
    public void loadCovers() {
        if (null != sortsLiveData.getValue()) {
            sortsLiveData.postValue(sortsLiveData.getValue());
            return;
        }

        new SortModelEx(getApplication(), category, "", "templatecover", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> isorts) {
                sortsLiveData.postValue(isorts);
            }

            @Override
            public void onFailed(String msg) {
                sortsLiveData.postValue(null);
            }
        }).getApiSort(146);
    }
}
