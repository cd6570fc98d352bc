/*
 * Holds the list of speech recognition models grouped by type. Type 0 holds the local engines
 * funasr and fast-whisper, type 1 a Tencent cloud entry, and type 2 five downloadable Whisper
 * sizes. The map is filled once in the constructor. postModelsForType publishes one group to
 * modelsLiveData for observers, and the lookup helpers find a key's position in a list or its
 * type.
 */
package com.ve.proxy.asr;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ve.proxy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AsrViewModel extends AndroidViewModel {
    private HashMap<Integer, List<AsrModel>> modelsByType;
    private MutableLiveData<List<AsrModel>> modelsLiveData;

    public AsrViewModel(Application application) {
        super(application);
        modelsLiveData = new MutableLiveData<>();
        modelsByType = new HashMap<>();


        {
            ArrayList<AsrModel> asrModels = new ArrayList<>();
            asrModels.add(new AsrModel("funasr", 0, "", "", 0));
            asrModels.add(new AsrModel("fast-whisper", 0, "", "", 0));
            modelsByType.put(0, asrModels);
        }


        {
            ArrayList<AsrModel> asrModels = new ArrayList<>();
            // The title comes from a string resource and the size is 0, so this entry needs no
            // download.
            asrModels.add(new AsrModel("tencentKey", application.getString(R.string.tencent_cloud), 0, "", "", 1));
            modelsByType.put(1, asrModels);
        }

        {
            ArrayList<AsrModel> asrModels = new ArrayList<>();
            // The sizes, from 31 up to 1000 MB, feed the display titles. The titles Tiny to Large
            // name the files isAvailable looks for.
            asrModels.add(new AsrModel("Tiny", 31, "直接根据停顿断句", "http://cdn.media.example/asr/ggml-model-whisper-tiny-q5_1.bin", 2));
            asrModels.add(new AsrModel("Base", 57, "开始根据逻辑断句,会出语法错误", "http://cdn.media.example/asr/ggml-model-whisper-base-q5_1.bin", 2));
            asrModels.add(new AsrModel("Small", 181, "很少语法错误", "http://cdn.media.example/asr/ggml-model-whisper-small-q5_1.bin", 2));
            asrModels.add(new AsrModel("Medium", 514, "不仅能够完美的断句，还能判断语气", "http://cdn.media.example/asr/ggml-model-whisper-medium-q5_0.bin", 2));
            asrModels.add(new AsrModel("Large", 1000, "运行吃力", "http://cdn.media.example/asr/ggml-model-whisper-large-q5_0.bin", 2));
            modelsByType.put(2, asrModels);
        }
    }

    /**
     * Returns the position of the first model whose key equals the given key. A null list or no
     * match gives -1.
     */
    public int indexOfModel(String key, List<AsrModel> newData) {
        if (newData == null)
            return -1;
        int size = newData.size();
        for (int i = 0; i < size; i++) {
            if (newData.get(i).getKey().equals(key))
                return i;
        }
        return -1;
    }

    public MutableLiveData<List<AsrModel>> getModelsLiveData() {
        return modelsLiveData;
    }

    /**
     * Returns the map itself, so any change a caller makes also changes this view model's data.
     */
    public HashMap<Integer, List<AsrModel>> getModelsByType() {
        return modelsByType;
    }

    /**
     * Returns the type of the group that holds the key; for example, "Base" gives 2. An unknown or
     * null key gives 0, the same as a real type 0 model. TextUtils.equals handles a null key
     * without throwing.
     */
    public int findTypeOfModel(String key) {
        for (Map.Entry<Integer, List<AsrModel>> modelsOfType : modelsByType.entrySet()) {
            int size = modelsOfType.getValue().size();
            for (int j = 0; j < size; j++) {
                if (TextUtils.equals(key, modelsOfType.getValue().get(j).getKey())) {
                    return modelsOfType.getKey();
                }
            }
        }
        return 0;
    }

    public void postModelsForType(int newTypeId) {
        // postValue delivers the value to observers later, on the main thread. A type with no
        // group posts null.
        modelsLiveData.postValue(modelsByType.get(newTypeId));
    }
}
