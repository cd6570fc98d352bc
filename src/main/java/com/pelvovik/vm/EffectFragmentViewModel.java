/*
 * Fetches effect categories through SortModelEx into the effects list that the UI reads through
 * getEffects. resultLiveData then reports "_success" or the failure message. loadEffects builds
 * the model and remembers sortId. reloadEffects repeats the same request on that model, so it
 * requires loadEffects to have run first.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.R;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;

import java.util.ArrayList;

public class EffectFragmentViewModel extends AndroidViewModel {
    /**
     * Final and refilled in place, so anyone holding this reference sees each update.
     */
    private final ArrayList<ISortApi> effects = new ArrayList<>();
    private MutableLiveData<String> resultLiveData = new MutableLiveData<>();
    private int sortId;

    private SortModelEx sortModel;

    public EffectFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    public ArrayList<ISortApi> getEffects() {
        return effects;
    }

    public MutableLiveData<String> getResultLiveData() {
        return resultLiveData;
    }

    public void loadEffects(String sortCategory, String tag, int sortId) {
        this.sortId = sortId;
        sortModel = new SortModelEx(getApplication().getApplicationContext(), sortCategory, tag, "specialeffects", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> isorts) {
                // Cleared on every success, so an empty response leaves the list empty, without
                // even the collect entry.
                effects.clear();
                if (null != isorts && isorts.size() > 0) {
                    // A synthetic first entry with the fixed id "_collect_id" and a localized
                    // name, added only when the server returned at least one category.
                    ISortApi collectSort = new ISortApi();
                    collectSort.setName(getApplication().getString(R.string.vemultitrack_collect));
                    collectSort.setId("_collect_id");
                    effects.add(collectSort);

                    String name = null;
                    ISortApi m = null;
                    for (int i = 0; i < isorts.size(); i++) {
                        m = isorts.get(i);
                        name = m.getName().trim();
                        // Names are trimmed before comparing, so " Freeze-Frame " is also dropped,
                        // as is "定格".
                        if ("Freeze-Frame".equals(name) || "定格".equals(name)) {
                            continue;
                        }

                        effects.add(m);
                    }
                }
                // Posted only after the list has been rebuilt, so observers read the finished
                // list.
                resultLiveData.postValue("_success");
            }

            @Override
            public void onFailed(String msg) {
                resultLiveData.postValue(msg);
            }
        });
        sortModel.getApiSort(sortId);
    }

    /**
     * Uses the model and sortId that loadEffects stored; sortModel is null until loadEffects has
     * run.
     */
    public void reloadEffects() {
        sortModel.getApiSort(sortId);
    }
}
