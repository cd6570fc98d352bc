/*
 * Supplies the language options for speech-recognition engines as ISortApi pairs of a code and a
 * display name, posted to sortsLiveData. Which list is used depends on the path passed to
 * loadSorts. Some paths read a JSON object from the asr assets, whose keys become codes and whose
 * values become display names. One path builds a fixed list in one of two languages, and "funasr"
 * posts nothing.
 */
package com.pelvovik.vm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.ISortApi;
import com.alvaza.base.lib.utils.FileUtils;
import com.synerel.ChangeLanguageHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyFragmentViewModel extends ViewModel {

    private MutableLiveData<List<ISortApi>> sortsLiveData = new MutableLiveData<>();

    /**
     * Empty or unreadable text returns without posting. Each key becomes the code, and its value
     * becomes the label with its first character upper-cased, so "english" becomes "English". A
     * JSON parse error is printed and nothing is posted.
     */
    private void loadAsrSortsFromAsset(Context context, String assertName) {
        String jsonText = FileUtils.readTxtFile(context, "asset:///asr/" + assertName);
        if (TextUtils.isEmpty(jsonText)) return;
        try {
            JSONObject json = new JSONObject(jsonText);
            Iterator<String> iterator = json.keys();
            String name = null;
            List<ISortApi> sorts = new ArrayList<>();
            while (iterator.hasNext()) {
                name = iterator.next();
                String v = json.optString(name);
                // The guard keeps charAt(0) from throwing on an empty value.
                if (v.length() > 0) {
                    v = String.valueOf(v.charAt(0)).toUpperCase() + v.subSequence(1, v.length());
                }
                sorts.add(new ISortApi(name, v));
            }

            sortsLiveData.postValue(sorts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<List<ISortApi>> getSortsLiveData() {
        return sortsLiveData;
    }

    /**
     * "fast-whisper" reads private_en_lang.json, and "asr_tencent" posts a fixed list of 13
     * languages. Any other path that is not an existing file reads tencent_cloud.json. An existing
     * file path, like "funasr", posts nothing, so the earlier value is kept.
     */
    public void loadSorts(Context context, String path) {
        Log.e("IdentifyFragmentViewMod", "loadSort: "+path );
        if ("funasr".equals(path)) {
            return;
        }
        if ("fast-whisper".equals(path)) {
            loadAsrSortsFromAsset(context, "private_en_lang.json");
        } else if ("asr_tencent".equals(path)) {
            // The flag chooses between the Chinese and the English display names for the same
            // codes.
            boolean flag = ChangeLanguageHelper.isZh(context);
            List<ISortApi> sorts = new ArrayList<>();
            sorts.add(new ISortApi("16k_zh", flag ? "中文" : "Chinese"));
            sorts.add(new ISortApi("16k_en", flag ? "英语" : "English"));
            sorts.add(new ISortApi("16k_ca", flag ? "粤语" : "Cantonese"));
            sorts.add(new ISortApi("16k_ja", flag ? "日语" : "Japanese"));
            sorts.add(new ISortApi("16k_ko", flag ? "韩语" : "Korean"));
            sorts.add(new ISortApi("16k_vi", flag ? "越南语" : "Vietnamese"));
            sorts.add(new ISortApi("16k_ms", flag ? "马来语" : "Malay"));
            sorts.add(new ISortApi("16k_id", flag ? "印度尼西亚语" : "Indonesian"));
            sorts.add(new ISortApi("16k_fil", flag ? "菲律宾语" : "Filipino"));
            sorts.add(new ISortApi("16k_th", flag ? "泰语" : "Thai"));
            sorts.add(new ISortApi("16k_pt", flag ? "葡萄牙语" : "Portuguese"));
            sorts.add(new ISortApi("16k_tr", flag ? "土耳其语" : "Turkish"));
            sorts.add(new ISortApi("16k_zh_dialect", flag ? "方言" : "Dialect"));

            sortsLiveData.postValue(sorts);
        } else if (!FileUtils.isExist(path)) {
            loadAsrSortsFromAsset(context, "tencent_cloud.json");
        }
    }
}
