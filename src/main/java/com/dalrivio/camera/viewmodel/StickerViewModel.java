/*
 * Sticker screen state built on the liked-item logic, with category 2 for its likes and LiveData
 * for the current sticker and template.
 */
package com.dalrivio.camera.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.alvaza.infer.bean.Sticker;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyEffectApplier;

import java.util.HashMap;

public class StickerViewModel extends BaseLikeViewModel {
    /**
     * Starts as null, whereas stickerLive starts unset.
     */
    private MutableLiveData<AETemplateInfo> templateLive = new MutableLiveData<>(null);
    private HashMap<String, Sticker> stickerCache = new HashMap<>();
    private MutableLiveData<Sticker> stickerLive = new MutableLiveData<>();
    private BeautyEffectApplier provider;

    public StickerViewModel(@NonNull Application application) {
        super(application);
        // Set after super() returns, so the base constructor ran with category 0; later queries
        // and inserts use 2.
        category = 2;
    }

    public MutableLiveData<Sticker> getStickerLive() {
        return stickerLive;
    }

    public MutableLiveData<AETemplateInfo> getTemplateLive() {
        return templateLive;
    }

    public void setProvider(BeautyEffectApplier provider) {
        this.provider = provider;
    }
}
