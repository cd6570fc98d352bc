package com.dalrivio.publik.remote.loader;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.utils.CloudApi;
import com.dalrivio.publik.model.bean.DataBean;
import com.dalrivio.publik.remote.CancellableModel;
import com.dalrivio.publik.remote.LoadCallback;
import com.dalrivio.publik.utils.ResourceCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvovik.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the AE templates of one category of a server list ({"code":0,"data":[...]}, or the items
 * under data.data) on a pool thread. The templates go to onSuccess on the main thread (an empty
 * list when the answer holds none), no answer or one that can't be read to onFailed; nothing comes
 * after cancel(). {@link #loading} is true while a request runs.
 */
public class PageLoader extends CancellableModel {
    public volatile boolean loading;
    private volatile int requestId;

    public PageLoader(LoadCallback<DataBean> callback) {
        super(callback);
    }

    /**
     * @param cached true: the copy kept from an earlier answer stands in while the server gives
     *               nothing; false: the server's answer only.
     */
    public void load(final String url, final String type, final String category, final boolean cached) {
        cancelled = false;
        loading = true;
        final int id = ++requestId;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String content = null;
                if (!TextUtils.isEmpty(url)) {
                    content = cached ? ResourceCache.loadSubCategoryJson(url, type, category)
                            : CloudApi.postCategory(url, type, category);
                }
                final List<DataBean> list = parse(content);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != requestId) {
                            return;
                        }
                        loading = false;
                        if (cancelled) {
                            return;
                        }
                        if (list == null) {
                            callback.onFailed();
                        } else {
                            //noinspection unchecked
                            callback.onSuccess(list);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        loading = false;
    }

    private static List<DataBean> parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();
            if (!json.has("code") || json.get("code").getAsInt() != 0) {
                return null;
            }
            List<DataBean> list = new ArrayList<>();
            JsonElement data = json.get("data");
            if (data != null && data.isJsonObject()) {
                data = data.getAsJsonObject().get("data");
            }
            if (data != null && data.isJsonArray()) {
                JsonArray array = data.getAsJsonArray();
                for (JsonElement item : array) {
                    list.add(Gson.getInstance().getGson().fromJson(item, DataBean.class));
                }
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
