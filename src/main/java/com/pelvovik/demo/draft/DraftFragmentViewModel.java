/*
 * Loads drafts of a single type off the main thread and publishes them as LiveData. loadDrafts
 * runs queryDrafts on a pool thread; it filters SdkEntry's full list by the type given to
 * setDraftType and posts the result. setDraftType must be called first, since the field otherwise
 * stays 0.
 */
package com.pelvovik.demo.draft;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftFragmentViewModel extends AndroidViewModel {
    private MutableLiveData<List<IShortVideoInfo>> drafts = new MutableLiveData<>();
    private int draftType;

    public DraftFragmentViewModel(@NonNull Application application) {
        super(application);
    }


    private void queryDrafts() {
        List<IShortVideoInfo> all = SdkEntry.getDraftList(getApplication());
        // A null list posts nothing, so observers get no callback for this load.
        if (all == null) return;
        List<IShortVideoInfo> list = new ArrayList<>();
        int num = all.size();
        for (int i = 0; i < num; i++) {
            IShortVideoInfo draft = all.get(i);
            if (draft.getExtDraftType() == draftType) {
                list.add(draft);
            }
        }
        // postValue is used because this runs on a pool thread.
        drafts.postValue(list);
    }

    public MutableLiveData<List<IShortVideoInfo>> getDrafts() {
        return drafts;
    }

    public void setDraftType(int draftType) {
        this.draftType = draftType;
    }

    public void loadDrafts() {
        ThreadPoolUtils.executeEx(this::queryDrafts);
    }
}
