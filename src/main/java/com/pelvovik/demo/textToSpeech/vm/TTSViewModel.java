/*
 * Holds the selected voice as LiveData, starting from the default voice, and can replace it with
 * the first voice the server offers. loadVoices chains two requests on one SortModelEx: first the
 * category list, then the voices of its first category. The first voice is posted and a copy of it
 * cached.
 */
package com.pelvovik.demo.textToSpeech.vm;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.tradplus.ads.TtsVoiceUtils;

import java.util.ArrayList;
import java.util.List;

public class TTSViewModel extends ViewModel {
    private MutableLiveData<ItemVoice> selectedVoice = new MutableLiveData<>(TtsVoiceUtils.getDefaultVoice());
    private SortModelEx sortModel;

    public MutableLiveData<ItemVoice> getSelectedVoice() {
        return selectedVoice;
    }

    public void loadVoices(Context context) {
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        // sortModel is assigned before getApiSort runs, so the callback can reuse it for the
        // second request.
        sortModel = new SortModelEx(context,
                configuration.mResTypeUrl,
                configuration.filterUrl,
                "edge_tts_language", new SortModelEx.SortDataCallback<ItemVoice>() {
            @Override
            public void onSortsLoaded(ArrayList today) {
                if (today != null && !today.isEmpty()) {
                    // Only the first category is used. An empty list is skipped.
                    ISortApi api = (ISortApi) today.get(0);
                    sortModel.getAnchorList(api.getId(), api.getType());
                }
            }

            @Override
            public void onDataLoaded(List<ItemVoice> myList, String id) {
                if (myList != null && myList.size() > 0) {
                    ItemVoice item = myList.get(0);
                    // postValue allows the update from any thread.
                    selectedVoice.postValue(item);
                    TtsVoiceUtils.setCachedVoice(item.copy());
                }
            }

            @Override
            public void onFailed(String error) {
                // A failure is only logged; the current voice stays selected.
                Log.e("TTSDefaultViewModel", "onFailed: " + error);
            }
        });
        sortModel.getApiSort();
    }
}
