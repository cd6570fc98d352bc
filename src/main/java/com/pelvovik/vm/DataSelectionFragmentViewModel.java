package com.pelvovik.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.StyleInfo;
import com.tradplus.ads.StickerDatabase;

import java.util.ArrayList;

public class DataSelectionFragmentViewModel extends ViewModel {
    private MutableLiveData<String> titleLiveData = new MutableLiveData<>(null);

    public MutableLiveData<String> getTitleLiveData() {
        return titleLiveData;
    }

    /**
     * Always appends a StyleInfo with pid 100 first, then the entries from StickerDatabase.queryAll() if there are
     * any. The list is raw, so mixed element types are accepted.
     */
    public void addStyles(ArrayList models) {
        StyleInfo m = new StyleInfo(true, false);
        m.pid = 100;
        models.add(m);

        ArrayList<StyleInfo> datas = StickerDatabase.getInstance().queryAll();
        if (null != datas && datas.size() > 0) {
            models.addAll(datas);
        }
    }
}
