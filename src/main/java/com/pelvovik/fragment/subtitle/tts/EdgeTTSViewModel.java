/*
 * Holds the Edge TTS panel's data as LiveData: the language list, the voices of one language and
 * whether the feature is switched on. Network loads run on ThreadPoolUtils threads and publish
 * with postValue, so observers receive them on the main thread. Voice lists are cached per
 * language in voiceCache, guarded by synchronizing on the map because loadData writes it from a
 * worker thread while requestVoices reads it. Languages are kept as their LiveData value and
 * reused on later loads.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.FunctionInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.AssetTextReader;
import com.pelvovik.model.SortModelEx;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdgeTTSViewModel extends ViewModel {

    private MutableLiveData<List<ISortApi>> languages = new MutableLiveData<>();
    private MutableLiveData<List<ItemVoice>> voices = new MutableLiveData<>();

    //视图数据缓存
    private HashMap<String, List<ItemVoice>> voiceCache = new HashMap<>();

    /**
     * Returns enable() of the first entry with the given name; a null list, an empty name or no
     * match gives false.
     */
    private boolean isFunctionEnabled(List<FunctionInfo> functions, String name) {
        if (functions == null || TextUtils.isEmpty(name)) {
            return false;
        }
        for (FunctionInfo f : functions) {
            if (TextUtils.equals(f.getName(), name)) {
                return f.enable();
            }
        }
        return false;
    }

    /**
     * Posted once per requestFunctionCheck; false when no check URL is configured or the response
     * yields no enabled "edge_tts" entry.
     */
    private MutableLiveData<Boolean> functionEnabled = new MutableLiveData<>();

    /**
     * Runs on a worker thread. Only a response with code 0 adds entries, each built from name and
     * status; a JSON error keeps the entries parsed before it, and an empty response leaves the
     * list null, which reads as disabled.
     */
    private void checkFunctionEnable(String checkUrl) {
        String data = AssetTextReader.getFunctionStatus(checkUrl, "edge_tts");
        List<FunctionInfo> functions = null;
        if (!TextUtils.isEmpty(data)) {
            functions = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.optInt("code") == 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            functions.add(new FunctionInfo(item.optString("name"), item.optInt("status")));
                        }
                    }
                }
            } catch (JSONException ex) {
                Log.e("EdgeTTSViewModel", "checkEnable: " + ex.getMessage());
            }
        }
        boolean enable = isFunctionEnabled(functions, "edge_tts");
        functionEnabled.postValue(enable);
    }

    public void requestFunctionCheck() {
        //1、查询开关
        String checkUrl = SdkEntry.getSdkService().getUIConfig().mFunctionCheckUrl;
        // An empty URL posts false at once; otherwise the check runs on ThreadPoolUtils.executeEx.
        if (TextUtils.isEmpty(checkUrl)) {
            functionEnabled.postValue(false);
            return;
        }
        //异步
        ThreadPoolUtils.executeEx(() -> checkFunctionEnable(checkUrl));
    }

    public MutableLiveData<List<ItemVoice>> getVoices() {
        return voices;
    }

    public MutableLiveData<List<ISortApi>> getLanguages() {
        return languages;
    }

    public MutableLiveData<Boolean> getFunctionEnabled() {
        return functionEnabled;
    }


    //查询语音类型
    public void requestVoices(ISortApi item, String ttsType) {
        String key = item.getId() + item.getName();
        List<ItemVoice> voiceList;
        synchronized (voiceCache) {
            voiceList = voiceCache.get(key);
        }
        // A cached non-empty list is reposted without a request; a list holding only the
        // placeholder row counts as non-empty here.
        if (voiceList != null && voiceList.size() != 0) {
            voices.postValue(voiceList);
            return;
        }

        // Cache misses load on a worker thread, and loadData posts the result.
        ThreadPoolUtils.execute(() -> loadData(ttsType, item, key));
    }

    private void loadData(String ttsType, ISortApi item, String key) {
        // The placeholder row goes first; it has no locale, which EdgeTTSHandler treats as the
        // "none" choice. Each data entry with an extra object then adds a voice from ShortName and
        // Locale.
        List<ItemVoice> voiceList = new ArrayList<>();
        ItemVoice itemVoice = new ItemVoice();
        itemVoice.setDrawableCover(R.drawable.ic_canvas_none_gray);
        voiceList.add(itemVoice);
        String data = AssetTextReader.getSortData(SdkEntry.getSdkService().getUIConfig().subUrl,
                ttsType, item.getId()
        );
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.optInt("code") == 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject item1 = jsonArray.getJSONObject(i);
                            if (item1 != null) {
                                JSONObject extra = item1.optJSONObject("extra");
                                if (extra != null) {
                                    String titleName = item1.optString("name");
                                    String name = null;
                                    // For non-Chinese locales the display name is cut from
                                    // FriendlyName between index 9 and "Online", e.g. with
                                    // "Online" at index 20 it is characters 9 to 19. If "Online"
                                    // is missing (-1) or at index 9 or less, the entry keeps its
                                    // name field.
                                    if (!extra.optString("Locale").toLowerCase().contains("zh")) {
                                        String friendlyName = extra.optString("FriendlyName");
                                        if (!TextUtils.isEmpty(friendlyName)) {
                                            // 去掉固定长度的前缀，截取到 "Online" 之前
                                            int start = friendlyName.indexOf("Online");
                                            if (start > 9 && start < friendlyName.length()) {
                                                name = friendlyName.substring(9, start);
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(name)) {
                                        titleName = name;
                                    }
                                    ItemVoice voice = new ItemVoice(
                                            titleName,
                                            extra.optString("ShortName"),
                                            extra.optString("Locale")
                                    );
                                    voiceList.add(voice);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ex) {
                Log.e("EdgeTTSViewModel", "loadData: " + ex.getMessage());
            }
            // Cached whenever the response text was non-empty, even if parsing stopped early; an
            // empty response is posted but not cached, so the next request tries again.
            synchronized (voiceCache) {
                voiceCache.put(key, voiceList);
            }
        }
        // Posts in every case, so a failed load still shows the placeholder row.
        voices.postValue(voiceList);

    }

    //加载支持的语言
    public void loadLanguages(Context context) {
        List<ISortApi> data = languages.getValue();
        // An existing non-empty list is reposted so observers select a language again without a
        // new request.
        if (data != null && data.size() != 0) {
            languages.postValue(data);
            return;
        }
        UIConfiguration sdkConfig = SdkEntry.getSdkService().getUIConfig();

        SortModelEx sortCallbacks = new SortModelEx(
                context, sdkConfig.mResTypeUrl, sdkConfig.subUrl,
                "edge_tts_language",
                new SortModelEx.SortCallback() {
                    @Override
                    public void onSortsLoaded(ArrayList<ISortApi> data) {
                        List<ISortApi> sortData = new ArrayList<>();
                        int size = data.size();
                        for (int i = 0; i < size; i++) {//以下语言排在第一项之后
                            ISortApi item = data.get(i);
                            String name = item.getName();
                            if (TextUtils.equals(name, "日文") ||
                                    TextUtils.equals(name, "韩文")
                                    || TextUtils.equals(name, "英文")
                                    || TextUtils.equals(name, "德文")
                                    || TextUtils.equals(name, "阿拉伯文")
                                    || TextUtils.equals(name, "波斯文")
                                    || TextUtils.equals(name, "法文")
                                    || TextUtils.equals(name, "葡萄牙文")
                                    || TextUtils.equals(name, "西班牙文")) {
                                // Listed languages go to index 1, right after the first entry, so
                                // later matches land ahead of earlier ones: [A, 日文, B, 韩文] becomes
                                // [A, 韩文, 日文, B]. If the very first entry matches, min(1, 0) puts
                                // it at 0.
                                sortData.add(Math.min(1, sortData.size()), item);
                            } else {
                                sortData.add(item);
                            }

                        }
                        languages.postValue(sortData);
                    }

                    @Override
                    public void onFailed(String msg) {
                        // Null tells onLanguagesLoaded to skip selection.
                        languages.postValue(null);
                    }
                });
        sortCallbacks.getApiSort();
    }


}
