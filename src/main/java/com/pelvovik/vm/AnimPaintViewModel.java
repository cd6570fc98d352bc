/*
 * Loads a list of paint definitions from a text asset on a background pool and publishes it
 * through paintsLiveData. Once a non-null list is held, fetchPaints reposts it instead of reading
 * the asset again.
 */
package com.pelvovik.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.model.AnimPaint;
import com.pelvovik.utils.AssetTextReader;
import com.pelvovik.model.SortModelEx;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.List;

public class AnimPaintViewModel extends AndroidViewModel {
    private MutableLiveData<List<AnimPaint>> paintsLiveData = new MutableLiveData<>();

    public AnimPaintViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Runs on a worker thread, hence postValue rather than setValue.
     */
    private void loadPaintsFromJson(String path) {
        String json = AssetTextReader.readText(path, "paint");
        List<AnimPaint> paints = SortModelEx.parsePaintList(json);
        paintsLiveData.postValue(paints);
    }

    public MutableLiveData<List<AnimPaint>> getPaintsLiveData() {
        return paintsLiveData;
    }

    /**
     * The json argument is passed on as the path that loadPaintsFromJson reads. If the earlier
     * parse posted null, the next call reads again.
     */
    public void fetchPaints(String json) {
        if (null != paintsLiveData.getValue()) {
            paintsLiveData.postValue(paintsLiveData.getValue());
            return;
        }

        ThreadPoolUtils.executeEx(() -> {
            loadPaintsFromJson(json);
        });
    }

}
