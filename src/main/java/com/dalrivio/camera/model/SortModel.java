/*
 * Loads category lists and category contents through CloudApi on the thread pool, and hands
 * results to the listener on the main thread through the handler from BaseModel. loadSorts reads
 * the sort list of sortType, loadItems reads filter items, and loadPagedItems reads one page of
 * MusicItem entries. The matting, background and template loaders share readItems and
 * deliverItems. Static parsers turn answers shaped like {"code":0,"data":[...]} into sorts,
 * filters, styles and animations for callers that already hold the text. Success casts the
 * listener to SortCallback or checks for PagedCallback, so the listener type must match the loader
 * used.
 */
package com.dalrivio.camera.model;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.CommonStyleUtils;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.utils.CloudApi;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.dalrivio.publik.model.MediaItemInfo;
import com.dalrivio.publik.model.StyleInfo2;
import com.dalrivio.publik.utils.PathManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortModel extends BaseModel {

    private final String modelName = "SortModel";
    /**
     * The type sent with sort requests and most item requests. It is package-private so
     * ParticleModel can read it.
     */
    String sortType;
    private String url;
    /**
     * Passed unchanged as the first argument of every postCategory and postCategoryPage call made
     * here.
     */
    public String cacheDir;

    /**
     * onSortsLoaded receives the sort list, and onItemsLoaded receives any category's items
     * together with its id. The loaders here call both on the main thread.
     */
    public interface SortCallback extends ModelListener {
        void onSortsLoaded(ArrayList<ISortApi> list);

        void onItemsLoaded(List items, String cateId);
    }

    /**
     * Only loadPagedItems uses this. When the listener is not a PagedCallback, a loaded page is
     * delivered to no one.
     */
    public interface PagedCallback<T> extends ModelListener {
        void onPageLoaded(List<T> items, String cateId, int currentPage, int lastPage);
    }

    public SortModel(ModelListener listener, String url, String cacheDir, String sortType) {
        super(listener);
        this.url = url;
        this.cacheDir = cacheDir;
        this.sortType = sortType;
    }

    private void loadSortsFromCache() {
        String result = CloudApi.postType(url, sortType);
        if (!TextUtils.isEmpty(result)) {
            ArrayList<ISortApi> cates = parseSorts(result, sortType);
            // Example: {"code":0,"data":[]}, or a stickers answer with two sorts that both lack
            // icon_unchecked, yields an empty list while isSortList is true, so onSortsLoaded gets
            // an empty list. An answer with {"code":1} yields onFailed.
            if (cates.isEmpty() && !isSortList(result)) {
                if (listener != null && !cancelled)
                    handler.post(() -> notifySortsFailed());
                return;
            }
            if (listener != null && !cancelled) {
                handler.post(() -> notifySortsLoaded(cates));
            }
        } else {
            if (listener != null && !cancelled)
                handler.post(() -> notifySortsFailed());
        }
    }

    /**
     * True for a readable sort list answer: code 0 and a data array, which may hold no sorts.
     */
    private static boolean isSortList(String result) {
        try {
            JSONObject json = new JSONObject(result);
            return json.getInt("code") == 0 && json.getJSONArray("data") != null;
        } catch (JSONException e) {
            return false;
        }
    }

    private void notifySortsLoaded(ArrayList<ISortApi> cates) {
        ((SortCallback)listener).onSortsLoaded(cates);
    }

    private void notifySortsFailed() {
        listener.onFailed();
    }

    public void loadSorts() {
        ThreadPoolUtils.execute(() -> loadSortsFromCache());
    }

    private void loadItemsFromCache(String cateId, String cateName, int color) {
        // Items are requested with the filter cube type from CloudApi, not with sortType. The name
        // and colour stay local and go into parseFilterItems.
        String resultJson = CloudApi.postCategory(cacheDir, CloudApi.getFilterCubeType(), cateId);
        if (!TextUtils.isEmpty(resultJson)) {
            parseAndDeliver(resultJson, cateId, cateName, color);
        } else {
            // An empty answer posts onFailed whether or not the model was cancelled.
            if (listener != null) {
                handler.post(() -> notifyItemsFailed());
            }
        }
    }

    public void loadItems(String cateId, String cateName, int color) {
        ThreadPoolUtils.execute(() -> loadItemsFromCache(cateId, cateName, color));
    }

    private void notifyItemsFailed() {
        listener.onFailed();
    }

    private void notifyItemsLoaded(ArrayList list, String cateId) {
        ((SortCallback) listener).onItemsLoaded(list, cateId);
    }

    private void notifyPageFailed() {
        listener.onFailed();
    }

    /**
     * parseFilterItems returns null for bad JSON, for any other code and for an empty data array.
     * All three cases end in onFailed.
     */
    private void parseAndDeliver(String result, String cateId, String cateName, int nColor) {
        ArrayList<WebFilterInfo> list = parseFilterItems(result, cateId, cateName, nColor);
        if (list != null) {
            if (listener != null && !cancelled) {
                handler.post(() -> notifyItemsLoaded(list, cateId));
            }
        } else {
            if (listener != null) {
                handler.post(() -> notifyPageFailed());
            }
        }
    }

    /**
     * name, file and cover2 are read with getString, so a single item missing any of them throws
     * and the whole answer becomes null; updatetime defaults to 0. The list built here is then
     * rebuilt by buildFilterList, and that rebuilt list is what gets returned.
     */
    public static ArrayList<WebFilterInfo> parseFilterItems(String result, String cateId, String cateName, int nColor) {
        try {
            ArrayList<WebFilterInfo> list = null;
            JSONObject jsonObject = new JSONObject(result);
            String cateDescription = "";
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    if (len > 0) {
                        boolean bFirst = "精选".equals(cateName);
                        if (!TextUtils.isEmpty(cateName) && cateName.length() > 3) {
                            cateName.substring(0, 1);

                        }
                        list = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String name = json.getString("name");
                            String file = json.getString("file");
                            String cover = json.getString("cover2");
                            long updatetime = json.optLong("updatetime");
                            WebFilterInfo infoS = new WebFilterInfo(file, cover, name, cateDescription, updatetime);
                            infoS.sortColor = nColor;
                            list.add(infoS);
                        }
                        return buildFilterList(list, cateId, nColor);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies each filter into a new WebFilterInfo with id 0, an empty description and the given
     * colour, then marks the group. Every item gets cateId, the first is flagged as start and the
     * last as end. With three items, index 0 is the start and index 2 the end; with one item, both
     * flags land on it.
     */
    private static ArrayList<WebFilterInfo> buildFilterList(List<WebFilterInfo> list, String cateId, int nColor) {
        final ArrayList<WebFilterInfo> newList = new ArrayList<>();
        for (int index = 0, size = list.size(); index < size; index++) {
            WebFilterInfo src = list.get(index);
            String url = src.getUrl();
            String name = src.getName();
            String cover = src.getCover();
            long updatetime = src.getUpdatetime();
            WebFilterInfo info = new WebFilterInfo(0, url, cover, name, "", updatetime);
            info.sortColor = nColor;
            newList.add(info);
        }

        int len = newList.size();
        for (int i = 0; i < len; i++) {
            newList.get(i).setGroupId(cateId);
            if (i == 0) {
                newList.get(i).setStartItem(true);
            }
            if (i == len - 1) {
                newList.get(i).setEndItem(true);
            }
        }
        return newList;
    }

    /**
     * The subtitle styles of one category's answer ({"code":0,"data":[...]}, each item's file,
     * name, cover, id and update time); null when the answer can't be read.
     */
    public static ArrayList<StyleInfo> parseSubtitles(String result) {
        return parseStyles(result, "", true);
    }

    /**
     * The stickers of the category sortId, read as {@link #parseSubtitles} reads styles.
     */
    public static ArrayList<StyleInfo> parseStickers(String result, String sortId) {
        return parseStyles(result, sortId, false);
    }

    /**
     * The text animations of the category sortId (name, file, cover, id); null when the answer
     * can't be read.
     */
    public static ArrayList<AnimInfo> parseAnimations(String result, String sortId) {
        JSONArray items = parseItems(result);
        if (items == null) {
            return null;
        }
        ArrayList<AnimInfo> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                AnimInfo info = new AnimInfo(item.optString("name"), item.optString("file"), item.optString("cover"));
                info.setNetworkId(sortId, item.optString("id"));
                info.setLocalPath(PathManager.getAnimPath(item.optString("file")));
                // Records whether the derived local file is on disk at parse time.
                info.setExists(FileUtils.isExist(info.getLocalPath()));
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Subtitles and stickers both get the special style type and use the file's hash as pid and
     * index, so items with the same file share both. The subtitle flag only goes into the
     * StyleInfo constructor.
     */
    private static ArrayList<StyleInfo> parseStyles(String result, String sortId, boolean subtitle) {
        JSONArray items = parseItems(result);
        if (items == null) {
            return null;
        }
        ArrayList<StyleInfo> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                String file = item.optString("file");
                StyleInfo style = new StyleInfo(true, subtitle);
                style.caption = file;
                style.code = item.optString("name");
                style.icon = item.optString("cover");
                style.resourceId = item.optString("id");
                style.category = sortId;
                style.pid = file.hashCode();
                style.index = file.hashCode();
                style.nTime = item.optLong("updatetime");
                style.st = CommonStyleUtils.STYPE.special;
                list.add(style);
            }
        }
        return list;
    }

    /**
     * The items of an answer {"code":0,"data":[...]} (or data.data); null for another code or
     * an answer that can't be read.
     */
    private static JSONArray parseItems(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A missing code counts as -1, so the answer is treated as unreadable.
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            // Example: {"code":0,"data":{"data":[a,b]}} gives [a,b]. Data that is missing, or is
            // neither an array nor such an object, gives an empty array rather than null.
            Object data = json.opt("data");
            if (data instanceof JSONObject) {
                data = ((JSONObject) data).opt("data");
            }
            return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 分类数据解析
     */
    public static ArrayList<ISortApi> parseSorts(String result, String api) {
        // Returns an empty list rather than null on any failure. loadSortsFromCache reports that
        // empty list as a failure unless the answer is a readable list without sorts.
        ArrayList<ISortApi> cates = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    if (len > 0) {
                        // For sub_title and stickers answers with more than one sort, sorts
                        // without icon_unchecked are dropped. A single sort is always kept.
                        boolean needDownload = false;
                        if ("sub_title".equals(api) || "stickers".equals(api)) { //字幕 贴纸
                            needDownload = true;
                        }

                        if (needDownload) {
                            if (len == 1) {
                                needDownload = false;
                            }
                        }

                        for (int i = 0; i < len; i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String iconUnchecked = json.optString("icon_unchecked");
                            if (!needDownload || !TextUtils.isEmpty(iconUnchecked)) {
                                ISortApi info = new ISortApi();
                                info.setId(json.optString("id"));

                                // Names are trimmed, and a missing name becomes an empty string.
                                String name = json.optString("name", "");
                                info.setName(TextUtils.isEmpty(name) ? "" : name.trim());

                                String name_en = json.optString("name_en", "");
                                info.setNameEn(TextUtils.isEmpty(name_en) ? "" : name_en.trim());

                                info.setAppkey(json.optString("appkey"));
                                info.setType(json.optString("type"));
                                String icon = json.optString("icon");
                                info.setIcon(icon);
                                info.setIconUnchecked(iconUnchecked);
                                info.setIconChecked(json.optString("icon_checked"));
                                String time = json.optString("updatetime");
                                info.setUpdatetime(time);
                                // Only the bg colour of extra is kept.
                                JSONObject extJson = json.optJSONObject("extra");
                                if (extJson != null) {
                                    String bg = extJson.optString("bg");
                                    info.setBgColor(bg);
                                }
                                cates.add(info);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cates;
    }

    /**
     * Runs on the pool as a ThreadPoolRunnable: onBackground fetches and parses the page, and
     * onEnd reports it. An empty page, an empty response and an error code all leave items empty
     * and end in notifyFailed, which does its own listener and cancel checks.
     */
    public void loadPagedItems(final String type, final String category, final int pageIndex) {
        class MusicLoadRunnable extends ThreadPoolUtils.ThreadPoolRunnable {

            private final List<MusicItem> items = new ArrayList<>();
            private int currentPage;
            private int lastPage;
            private String errorMsg;

            private void parsePage(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        // Page numbers come from data.current_page and data.last_page, and items
                        // from data.data. If an item throws partway through the loop, the items
                        // read before it stay in the list, and onEnd still delivers them when
                        // there are any.
                        currentPage = dataObj.getInt("current_page");
                        lastPage = dataObj.getInt("last_page");
                        JSONArray jsonArray = dataObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String url = object.optString("file");
                            String name = object.optString("name");
                            // The duration value is multiplied by 1000, so 12 becomes 12000.
                            int duration = object.optInt("duration")
                                    * 1000;
                            MusicItem info = new MusicItem(url, name);
                            info.setDuration(duration);
                            info.setLocalPath(StoragePathUtils.getMusicCachePath(info.getUrl()));

                            items.add(info);
                        }
                    } else {
                        //返回错误
                        errorMsg = jsonObject.optString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                }
            }

            @Override
            public void onBackground() {
                String response = CloudApi.postCategoryPage(cacheDir, type, category, pageIndex);
                if (!TextUtils.isEmpty(response)) {
                    parsePage(response);
                }
            }

            @Override
            public void onEnd() {
                if (items.size() <= 0) {
                    notifyFailed();
                } else {
                    if (listener != null && !cancelled) {
                        // A full page reaches only a PagedCallback listener. Any other listener
                        // type gets nothing.
                        if (listener instanceof PagedCallback) {
                            ((PagedCallback) listener).onPageLoaded(items, category, currentPage, lastPage);
                        }
                    }
                }
            }
        }
        // The runnable is created per call, so page state is never shared between calls.
        ThreadPoolUtils.execute(new MusicLoadRunnable());
    }

    /**
     * Loads the matting strokes of a category of sortType: one MediaItemInfo an item, its cover
     * (which the keying list shows) as its name and its package file as its path.
     */
    public void loadMattingItems(String cateId) {
        ThreadPoolUtils.execute(() -> {
            ArrayList<MediaItemInfo> list = new ArrayList<>();
            for (JSONObject json : readItems(cateId)) {
                MediaItemInfo info = new MediaItemInfo();
                info.setName(json.optString("cover"));
                info.setPath(json.optString("file"));
                list.add(info);
            }
            deliverItems(list, cateId);
        });
    }

    /**
     * Loads the matting backgrounds of a category of sortType: one StyleInfo2 an item (cover,
     * file, name).
     */
    public void loadBackgrounds(String cateId) {
        ThreadPoolUtils.execute(() -> {
            ArrayList<StyleInfo2> list = new ArrayList<>();
            for (JSONObject json : readItems(cateId)) {
                list.add(new StyleInfo2(json.optString("cover"), json.optString("file"), json.optString("name")));
            }
            deliverItems(list, cateId);
        });
    }

    /**
     * Loads the AE templates of a category of the given type: one AETemplateInfo an item (package
     * file, cover, name, update time, as the template lists read them), handed to onItemsLoaded.
     */
    public void loadTemplates(String cateId, String type) {
        ThreadPoolUtils.execute(() -> {
            ArrayList<AETemplateInfo> list = new ArrayList<>();
            for (JSONObject json : readItems(type, cateId)) {
                AETemplateInfo info = new AETemplateInfo();
                info.setUrl(json.optString("file"));
                info.setIconPath(json.optString("cover"));
                info.setName(json.optString("name"));
                info.setUpdatetime(String.valueOf(json.optLong("updatetime", 0)));
                // Each template carries cateId as its group id, which
                // ParticleModel.loadAeTemplates does not set.
                info.setGroupId(cateId);
                list.add(info);
            }
            deliverItems(list, cateId);
        });
    }

    private List<JSONObject> readItems(String cateId) {
        return readItems(sortType, cateId);
    }

    /**
     * The items of a category ("data" of a code 0 answer); none for no answer, another code or bad
     * JSON.
     */
    private List<JSONObject> readItems(String type, String cateId) {
        // Items are added as they are read, so bad JSON partway through keeps the items before it.
        List<JSONObject> items = new ArrayList<>();
        String result = CloudApi.postCategory(cacheDir, type, cateId);
        if (TextUtils.isEmpty(result)) {
            return items;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("code") == 0) {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Called on the pool thread, and checks listener and cancel before posting. An empty list,
     * which every failed read produces, becomes onFailed; any other list goes to onItemsLoaded.
     */
    private void deliverItems(ArrayList list, String cateId) {
        if (listener == null || cancelled) {
            return;
        }
        if (list.isEmpty()) {
            handler.post(() -> notifyItemsFailed());
        } else {
            handler.post(() -> notifyItemsLoaded(list, cateId));
        }
    }
}
