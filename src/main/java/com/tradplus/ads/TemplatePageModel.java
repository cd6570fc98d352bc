/*
 * Builds a POST of type, category, optional keyword, page number, app key and os on a pool thread,
 * then reads the answer in either of two page layouts. Each item with a file becomes an
 * AETemplateInfo. loadByCategory and search differ only in the category and keyword they pass to
 * load. deliver runs on that same pool thread and posts only a successful page to the main thread.
 */
package com.tradplus.ads;

import android.text.TextUtils;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BaseModel;
import com.dalrivio.camera.model.SortModel;
import com.pelvovik.utils.AssetTextReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the AE templates of a list one page at a time, by category or by a search text (the
 * "search" category with the text as keyword, as the material lists ask for it). Each page goes
 * to the PagedCallback with its number and the last page's; no template, or no answer, is
 * onFailed. Results come on the main thread and stop after cancel().
 */
public class TemplatePageModel extends BaseModel {

    public TemplatePageModel(SortModel.PagedCallback<AETemplateInfo> callback) {
        super(callback);
    }

    public void loadByCategory(String url, String type, String category, int page) {
        load(url, type, category, null, page);
    }

    public void search(String url, String type, String keyword, int page) {
        load(url, type, "search", keyword, page);
    }

    private void load(String url, String type, String category, String keyword, int page) {
        ThreadPoolUtils.execute(() -> {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("type", type));
            params.add(new NameValuePair("category", category));
            // Only search passes a keyword, so a category page sends no keyword field at all.
            if (keyword != null) {
                params.add(new NameValuePair("keyword", keyword));
            }
            params.add(new NameValuePair("page_num", String.valueOf(page)));
            params.add(new NameValuePair("appkey", AssetTextReader.getAppKey()));
            params.add(new NameValuePair("os", "android"));
            String result = null;
            try {
                // An empty url skips the request. A RuntimeException from the post is printed and,
                // like an empty answer, ends in onFailed through deliver.
                result = TextUtils.isEmpty(url) ? null : HttpClient.post(url, params.toArray(new NameValuePair[0]));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            deliver(result, page);
        });
    }

    private void deliver(String result, int page) {
        List<AETemplateInfo> templates = new ArrayList<>();
        int currentPage = page;
        int lastPage = page;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // A missing code reads as -1, so only an explicit 0 is parsed; anything else
                // leaves the list empty.
                if (json.optInt("code", -1) == 0) {
                    // Either {"data":{"current_page", "last_page", "data":[...]}} or
                    // {"page", "max_page", "data":[...]}.
                    JSONArray items = json.optJSONArray("data");
                    JSONObject pageInfo = json;
                    // When data is an object, the page numbers and the item array are both read
                    // from inside it; otherwise they come from the top level.
                    if (items == null && json.optJSONObject("data") != null) {
                        pageInfo = json.optJSONObject("data");
                        items = pageInfo.optJSONArray("data");
                    }
                    // The current page falls back from current_page to page to the requested page,
                    // and the last page from last_page to max_page to the current one:
                    // {"page":3,"data":[...]} without max_page gives current 3 and last 3.
                    currentPage = pageInfo.optInt("current_page", pageInfo.optInt("page", page));
                    lastPage = pageInfo.optInt("last_page", pageInfo.optInt("max_page", currentPage));
                    for (int i = 0; items != null && i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null && !TextUtils.isEmpty(item.optString("file"))) {
                            templates.add(parseTemplate(item));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A page whose items all lack a file fails just like a refused request, so a page past the
        // end reaches onFailed, not an empty page.
        if (templates.isEmpty()) {
            notifyFailed();
            return;
        }
        // Final copies so the posted lambda can capture them.
        final int current = currentPage;
        final int last = lastPage;
        handler.post(() -> {
            // cancelled is read when the post runs on the main thread, so a cancel made after
            // parsing still drops the page.
            if (listener != null && !cancelled) {
                //noinspection unchecked
                ((SortModel.PagedCallback<AETemplateInfo>) listener).onPageLoaded(templates, null, current, last);
            }
        });
    }

    private static AETemplateInfo parseTemplate(JSONObject item) {
        AETemplateInfo info = new AETemplateInfo();
        info.setUrl(item.optString("file"));
        info.setIconPath(item.optString("cover"));
        info.setName(item.optString("name"));
        info.setUpdatetime(String.valueOf(item.optLong("updatetime", 0)));
        int width = item.optInt("width", 0);
        int height = item.optInt("height", 0);
        // The cover size is set only when both sides are positive. Missing counts of videos,
        // pictures and texts default to 0, and a missing updatetime becomes "0".
        if (width > 0 && height > 0) {
            info.setCoverSize(width, height);
        }
        info.setMediaNum(item.optInt("video_need", 0), item.optInt("picture_need", 0), item.optInt("text_need", 0));
        return info;
    }
}
