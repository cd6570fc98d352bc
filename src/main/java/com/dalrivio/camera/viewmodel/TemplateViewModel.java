/*
 * Template screen state on the liked-item logic, using category 1, with LiveData for the current
 * template and a text starting as null.
 */
package com.dalrivio.camera.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.tradplus.ads.LikeDataManager;
import com.dalrivio.camera.model.AETemplateInfo;

public class TemplateViewModel extends BaseLikeViewModel {
    private MutableLiveData<AETemplateInfo> templateLive = new MutableLiveData<>();
    private MutableLiveData<String> textLive = new MutableLiveData<>(null);

    public TemplateViewModel(@NonNull Application application) {
        super(application);
        // Assigned after the base constructor, so likes added or queried from here on use category
        // 1.
        category = 1;
        LikeDataManager.getInstance().init(application);
    }

    public MutableLiveData<String> getTextLive() {
        return textLive;
    }
}
