/*
 * Loads effect resources for one app key and category. Each public load method hands its work to
 * ThreadPoolUtils, fetches JSON through ResourceCache, parses it into model objects and posts the
 * list through the inherited handler to the callback. The sort list comes from the category JSON
 * keyed by appKey. Stickers, filters, special effects, subtitles, animations and background items
 * come from sub-category JSON under baseUrl for one sort id. Sticker, subtitle and filter parsing
 * also reconcile each item with rows in StickerDatabase, WordStyleDao or CloudEffectDao, so
 * unchanged downloads keep their local files. Success posts check the inherited cancelled flag,
 * several failure posts do not, and a JSONException in the sub-category parsers is only logged.
 */
package com.dalrivio.publik.remote;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.tradplus.ads.CloudEffectDao;
import com.tradplus.ads.StickerDatabase;
import com.tradplus.ads.WordStyleDao;
import com.dalrivio.publik.cache.ImageCache2;
import com.tradplus.ads.StickerStyleManager;
import com.pelvovik.model.AnimInfo;
import com.dalrivio.publik.model.BgItem;
import com.pelvovik.model.EffectFilterInfo;
import com.dalrivio.camera.model.WebFilterInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.ResourceCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads sort lists and per-sort items from ResourceCache on pool threads, parses them, and posts
 * results on the handler. Success paths cast the callback to SortLoadCallback. Failures use only
 * LoadCallback.onFailed.
 */
public class EffectSortLoader extends CancellableModel {
    private final String tag = "SortModel";
    /**
     * Used only by requestSorts, as the key for ResourceCache.loadCategoryJson.
     */
    private String appKey;
    /**
     * Root for every loadSubCategoryJson call. It is read when the pool task runs, not when the
     * load is requested, so a change made in between applies to loads already queued.
     */
    public String baseUrl;
    /**
     * Used in two roles: as the category name for the sort list, and as the sub-category name that
     * requestCategory reads under baseUrl.
     */
    private String category;

    public EffectSortLoader(LoadCallback callback, String appKey, String baseUrl, String category) {
        super(callback);
        this.appKey = appKey;
        this.baseUrl = baseUrl;
        this.category = category;
    }

    /**
     * Each call reads ResourceCache again, and the result arrives as onSortsLoaded or onFailed.
     */
    public void loadSorts() {
        ThreadPoolUtils.execute(() -> requestSorts());
    }

    private void requestSorts() {
        final String content = ResourceCache.loadCategoryJson(appKey, category);
        // TextUtils.isEmpty treats null and "" alike, so both count as failure here.
        if (!TextUtils.isEmpty(content)) {
            parseSorts(content);
        } else if (callback != null && !cancelled) {
            handler.post(() -> notifyLoadFailed());
        }
    }

    /**
     * Runs on the handler. The null and cancelled checks were made on the pool thread before
     * posting and are not repeated.
     */
    private void notifyLoadFailed() {
        callback.onFailed();
    }

    /**
     * name and name_en are optional and trimmed, and become "" when absent. Every other field is
     * required. One missing field throws, and then only onFailed is made. A non-zero code
     * still delivers an empty list.
     */
    private void parseSorts(final String content) {
        final ArrayList<ISortApi> sorts = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(content);
            // A missing code, or one that cannot be read as a number, throws and ends in onFailed
            // instead of an empty list.
            int status = json.getInt("code");
            if (status == 0) {
                // getJSONArray throws when data is absent or not an array, so that case also ends
                // in onFailed.
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    int allCount = array.length();
                    if (allCount > 0) {
                        for (int i = 0; i < allCount; i++) {
                            final JSONObject jsonObject = array.getJSONObject(i);
                            final ISortApi sort = new ISortApi();
                            // getString also accepts numbers, so an id of 12 in the JSON becomes
                            // "12".
                            sort.setId(jsonObject.getString("id"));
                            String tempName = jsonObject.optString("name", "");
                            tempName = !TextUtils.isEmpty(tempName) ? tempName.trim() : "";
                            sort.setName(tempName);
                            tempName = jsonObject.optString("name_en", "");
                            tempName = !TextUtils.isEmpty(tempName) ? tempName.trim() : "";
                            sort.setNameEn(tempName);
                            sort.setAppkey(jsonObject.getString("appkey"));
                            sort.setType(jsonObject.getString("type"));
                            sort.setIcon(jsonObject.getString("icon"));
                            sort.setIconChecked(jsonObject.getString("icon_checked"));
                            sort.setIconUnchecked(jsonObject.getString("icon_unchecked"));
                            sort.setUpdatetime(jsonObject.getString("updatetime"));
                            // Sorts keep the order of the data array.
                            sorts.add(sort);
                        }
                    }
                }
            }
            // This sits inside the try, so a JSONException skips success and reports failure.
            if (callback != null && !cancelled) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((SortLoadCallback) callback).onSortsLoaded(sorts);
                    }
                });
            }
        } catch (JSONException e) {
            // The partially filled list is dropped, and onFailed is posted only when not
            // cancelled.
            e.printStackTrace();
            if (callback != null && !cancelled) {
                handler.post(() -> notifyLoadFailed());
            }
        }
    }

    /**
     * 加载贴图
     */
    public void loadStickers(final String sortId) {
        ThreadPoolUtils.execute(() -> requestStickers(sortId));
    }

    /**
     * Reads the "stickers" sub-category of this sort under baseUrl. Empty content posts onFailed
     * unless cancelled.
     */
    private void requestStickers(final String sortId) {
        final String content = ResourceCache.loadSubCategoryJson(baseUrl, "stickers", sortId);
        if (!TextUtils.isEmpty(content)) {
            parseStickers(content, sortId);
        } else if (callback != null && !cancelled) {
            handler.post(() -> notifyStickersFailed());
        }
    }

    private void notifyStickersFailed() {
        callback.onFailed();
    }

    private void parseStickers(final String content, final String sortId) {
        try {
            JSONObject json = new JSONObject(content);
            // A non-zero code posts onFailed below. Missing fields throw and are only logged.
            int status = json.getInt("code");
            if (status == 0) {
                final ArrayList<StyleInfo> items = new ArrayList<>();
                JSONArray array = json.getJSONArray("data");
                JSONObject jsonObject;
                if (array != null) {
                    int allCount = array.length();
                    // An empty data array produces no callback at all, neither items nor a
                    // failure.
                    if (allCount > 0) {
                        // Snapshot of every stored sticker style, read once per batch and scanned
                        // linearly for each item. For example, 20 items against 100 stored styles
                        // cost up to 2000 comparisons.
                        final ArrayList<StyleInfo> all = StickerDatabase.getInstance().getAll(true);
                        for (int i = 0; i < allCount; i++) {
                            jsonObject = array.getJSONObject(i);
                            StyleInfo style = new StyleInfo(true, false);
                            style.code = jsonObject.getString("name");
                            style.caption = jsonObject.getString("file");
                            style.icon = jsonObject.getString("cover");
                            // pid and index are Java string hashCodes of the name and the file, so
                            // the same name gives the same pid in every batch and every sort.
                            style.pid = style.code.hashCode();
                            // optLong yields 0 when updatetime is absent or cannot be read as a
                            // number.
                            style.nTime = jsonObject.optLong("updatetime");
                            style.st = CommonStyleUtils.STYPE.special;
                            style.index = style.caption.hashCode();
                            style.category = sortId;
                            // 检查下载结果信息
                            StyleInfo matched = findMatchingStyle(all, style);
                            // A match passes on its download state only when isChanged reports no
                            // change. An unmatched item keeps the defaults from the StyleInfo
                            // constructor.
                            if (null != matched) {
                                // 发现新的资源信息
                                if (StickerDatabase.getInstance().isChanged(style, matched)) {
                                    // The stored local path is not copied for a changed resource.
                                    style.isdownloaded = false;
                                } else {
                                    style.isdownloaded = matched.isdownloaded;
                                    if (style.isdownloaded) {
                                        style.mlocalpath = matched.mlocalpath;
                                        // The stored local path is reused as it is. Whether it
                                        // still exists is not checked before parsing.
                                        File file = new File(style.mlocalpath);
                                        CommonStyleUtils.parseStyleFile(file, style);
                                    }
                                }
                            }
                            items.add(style);
                            // Each style is registered with StickerStyleManager before the batch is
                            // saved.
                            StickerStyleManager.getInstance().addRemoteStyle(style);
                        }
                        // Saved once, after every item has been reconciled and registered, so the
                        // rows carry the download state worked out above.
                        StickerDatabase.getInstance().saveAll(items);
                        if (null != all) {
                            all.clear();
                        }
                        if (callback != null && !cancelled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((SortLoadCallback) callback).onItemsLoaded(items, sortId);
                                }
                            });
                        }
                    }
                }
            } else {
                // Unlike the success path, this failure is posted even when the loader was
                // cancelled.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged. The callback hears nothing, and styles already
            // registered with StickerStyleManager stay registered while the batch is not saved.
            e.printStackTrace();
        }
    }

    /**
     * Returns the first stored style with the same caption, which both callers fill from the
     * item's file field, and the same custom-API flag. Otherwise it returns null. TextUtils.equals
     * treats two null captions as equal.
     */
    private StyleInfo findMatchingStyle(final ArrayList<StyleInfo> all, StyleInfo filter) {
        if (null == all || null == filter) {
            return null;
        }
        int size = all.size();
        StyleInfo result;
        for (int i = 0; i < size; i++) {
            result = all.get(i);
            if (null != result && TextUtils.equals(result.caption, filter.caption)
                    && result.isbUseCustomApi() == filter.isbUseCustomApi()) {
                return result;
            }
        }
        return null;
    }

    /**
     * Reads the "filter2" sub-category. Unlike loadStickers, the empty-content failure here is
     * posted without checking cancelled.
     */
    public void loadFilters(final String sortId, final String sortName) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String content = ResourceCache.loadSubCategoryJson(baseUrl, "filter2", sortId);
                if (!TextUtils.isEmpty(content)) {
                    parseFilters(content, sortId, sortName);
                } else {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        });
                    }
                }
            }
        });
    }

    private void parseFilters(final String content, final String sortId, String sortName) {
        try {
            JSONObject json = new JSONObject(content);
            int status = json.getInt("code");
            if (status == 0) {
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    int allCount = array.length();
                    if (allCount > 0) {
                        // Compared before any truncation. When sortName equals this literal, items
                        // keep their server names instead of numbered ones.
                        boolean isFirstSort = "精选".equals(sortName);
                        // A sortName longer than three characters is cut to its first character.
                        // Items of sort "Vintage" become V1, V2, V3, while "Pop" is kept whole and
                        // gives Pop1, Pop2.
                        if (!TextUtils.isEmpty(sortName) && sortName.length() > 3) {
                            sortName = sortName.substring(0, 1);
                        }
                        final ArrayList<WebFilterInfo> temp = new ArrayList<>();
                        for (int i = 0; i < allCount; i++) {
                            JSONObject itemJson = array.getJSONObject(i);
                            final String name = itemJson.getString("name");
                            final String file = itemJson.getString("file");
                            final String cover = itemJson.getString("cover");
                            // Absent updatetime becomes 0, which prepareFilterItems then compares
                            // with the cached time.
                            final long updatetime = itemJson.optLong("updatetime");

                            String filterName = isFirstSort ? name : sortName + (i + 1);

                            WebFilterInfo item = new WebFilterInfo(file, cover, filterName, "", updatetime);
                            temp.add(item);
                        }

                        // Reconciliation with CloudEffectDao happens on the pool thread before
                        // posting, so the callback receives items with local paths already
                        // settled.
                        final ArrayList<WebFilterInfo> items = prepareFilterItems(temp, sortId);
                        if (callback != null && !cancelled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((SortLoadCallback) callback).onItemsLoaded(items, sortId);
                                }
                            });
                        }

                    }
                }
            } else {
                // Posted even when cancelled. An empty data array, by contrast, gets no callback.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges server items with the stored filters (CloudEffectDao) and returns exactly one item per input, in order. A
     * cached item with a different updatetime has its files deleted, its local path reset and its
     * cache row removed, and the object is reused. A cached item whose file still exists is reused
     * with the new name and cover. A cached item with a missing file, or an uncached item, becomes
     * a new item with an empty local path.
     */
    private ArrayList<WebFilterInfo> prepareFilterItems(List<WebFilterInfo> temp, String sortId) {
        String fileUrl;
        String url, path, nameKey = "";
        long tempTime;
        final ArrayList<WebFilterInfo> items = new ArrayList<WebFilterInfo>();

        boolean isOutTime = false;

        final int size = temp.size();

        WebFilterInfo localItem, tempItem;

        for (int i = 0; i < size; i++) {
            isOutTime = false;
            tempItem = temp.get(i);
            fileUrl = tempItem.getFile();
            url = tempItem.getCover();
            nameKey = tempItem.getName();
            tempTime = tempItem.getUpdatetime();
            // One DAO lookup by file URL for each server item.
            localItem = CloudEffectDao.getFilters().findByUrl(fileUrl);
            // Any difference in updatetime counts as outdated, an older server time included. A
            // cached 1700 against a server 1600 still deletes the local files.
            if (null != localItem && tempTime != localItem.getUpdatetime()) {
                isOutTime = true;
                FileUtils.deleteAll(localItem.getLocalPath());
            }
            if (isOutTime) {
                localItem.setName(nameKey);
                localItem.setCover(url);
                localItem.setLocalPath("");
                localItem.setUpdatetime(tempTime);
                items.add(localItem);
                // The row is removed after the object is added, so the returned item exists only
                // in memory from then on.
                CloudEffectDao.getFilters().delete(localItem.getFile());
            } else if (null != localItem) {
                // Written before the file check, so the cached object is updated even when a new
                // item replaces it below.
                localItem.setUpdatetime(tempTime);
                path = localItem.getLocalPath();
                if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                    localItem.setName(nameKey);
                    localItem.setCover(url);
                    items.add(localItem);
                } else {
                    localItem = new WebFilterInfo(0, fileUrl, url, nameKey, "", tempTime);
                    items.add(localItem);
                }
            } else {
                localItem = new WebFilterInfo(0, fileUrl, url, nameKey, "", tempTime);
                items.add(localItem);
            }
            // Indexing by i relies on each branch above adding exactly one item.
            items.get(i).setGroupId(sortId);
            // A one-item list gets both the start flag and the end flag.
            if (i == 0) {
                items.get(i).setStartItem(true);
            }
            if (i == size - 1) {
                items.get(i).setEndItem(true);
            }

        }
        return items;
    }

    /**
     * Reads the "specialeffects" sub-category. The empty-content failure skips the cancelled
     * check.
     */
    public void loadSpecialEffects(final String sortId, final String sortName) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String content = ResourceCache.loadSubCategoryJson(baseUrl, "specialeffects", sortId);
                if (!TextUtils.isEmpty(content)) {
                    parseSpecialEffects(content, sortId, sortName);
                } else {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Only warms ResourceCache for this sort and url. The content is discarded.
     */
    public void prefetchResource(final String sortId,final String url) {
        // Uses executeEx instead of execute, and nothing is posted, so the callback never hears
        // about this call.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                ResourceCache.loadSubCategoryJson(baseUrl, url, sortId);
            }
        });
    }

    private void parseSpecialEffects(final String content, final String sortId, final String sortName) {
        // Items of sort id 71 (isGIF) get factor 1. Every other sort keeps EffectFilterInfo's default.
        final boolean isGIF = Integer.toString(71).equals(sortId);
        try {
            JSONObject json = new JSONObject(content);
            int status = json.getInt("code");
            if (status == 0) {
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    int allCount = array.length();
                    if (allCount > 0) {
                        // An empty data array ends here with no callback.
                        final ArrayList<EffectFilterInfo> items = new ArrayList<>();
                        for (int i = 0; i < allCount; i++) {
                            JSONObject itemJson = array.getJSONObject(i);
                            final String name = itemJson.getString("name");
                            final String file = itemJson.getString("file");
                            final String cover = itemJson.getString("cover");
                            final long updatetime = itemJson.optLong("updatetime");
                            // sortName is stored on each item as given, without the truncation
                            // that filter names get.
                            EffectFilterInfo item = new EffectFilterInfo(name, file, cover, updatetime, sortName);
                            if (isGIF) {
                                item.setFactor(1f);
                            }
                            items.add(item);
                        }
                        if (callback != null && !cancelled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((SortLoadCallback) callback).onItemsLoaded(items, sortId);
                                }
                            });
                        }
                    }
                }
            } else {
                // Posted even when cancelled. Parse errors below are only logged.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "sub_title" sub-category and delivers StyleInfo items, or onFailed without a
     * cancelled check.
     */
    public void loadSubTitles(final String sortId) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String content = ResourceCache.loadSubCategoryJson(baseUrl, "sub_title", sortId);
                if (!TextUtils.isEmpty(content)) {
                    parseSubTitles(content, sortId);
                } else {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 加载动画字幕信息
     */
    public void loadAnimates(final String sortId) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the "animate" sub-category. Empty content posts onFailed even after
                // cancellation.
                final String content = ResourceCache.loadSubCategoryJson(baseUrl, "animate", sortId);
                if (!TextUtils.isEmpty(content)) {
                    parseAnimates(content, sortId);
                } else {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Unlike the other item parsers, a missing or empty data array delivers an empty list, and a
     * non-zero code delivers nothing, not even onFailed.
     */
    private void parseAnimates(final String content, final String category) {
        final List<AnimInfo> animates = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(content);
            int status = json.getInt("code");
            if (status == 0) {
                JSONArray array = json.optJSONArray("data");
                if (array != null) {
                    int allNum = array.length();
                    // Cancelling stops the loop between items, and the check before posting then
                    // drops the partial list.
                    for (int i = 0; i < allNum && !cancelled; i++) {
                        JSONObject itemJson = array.getJSONObject(i);
                        if (itemJson != null) {
                            String file = itemJson.getString("file");
                            String name = itemJson.getString("name");
                            String cover = itemJson.getString("cover");
                            // The local path is derived from the file URL by PathManager, and the
                            // exists flag records whether that file was present at parse time.
                            String localPath = PathManager.getAnimPath(file);
                            AnimInfo animInfo = new AnimInfo(name, cover, 0, file);
                            animInfo.setLocalPath(localPath);
                            animInfo.setExists(FileUtils.isExist(localPath));
                            animates.add(animInfo);
                        }
                    }
                }

                if (callback != null && !cancelled) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((SortLoadCallback) callback).onItemsLoaded(animates, category);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "text_sample" entry goes to ImageCache2 as the sample, but only when the sample file
     * exists. Otherwise it is matched against WordStyleDao's stored styles like any other
     * entry.
     */
    private void parseSubTitles(final String content, final String sortId) {
        try {
            JSONObject json = new JSONObject(content);
            int status = json.getInt("code");
            if (status == 0) {
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    int allCount = array.length();
                    if (allCount > 0) {
                        // Stored subtitle styles, loaded once and matched linearly for each entry,
                        // as for stickers.
                        final ArrayList<StyleInfo> all = WordStyleDao.getInstance().getAll(true);

                        JSONObject itemJson;

                        final ArrayList<StyleInfo> items = new ArrayList<>();

                        StyleInfo tempstyle;

                        for (int i = 0; i < allCount; i++) {
                            itemJson = array.getJSONObject(i);
                            tempstyle = new StyleInfo(true, true);
                            tempstyle.code = itemJson.getString("name");
                            final String uri = itemJson.getString("file");
                            tempstyle.caption = uri;
                            final String icon = itemJson.getString("cover");
                            tempstyle.icon = icon;
                            // Here pid hashes the file and index hashes the cover, whereas
                            // stickers hash the name and the file.
                            tempstyle.pid = uri.hashCode();
                            tempstyle.index = icon.hashCode();
                            tempstyle.nTime = itemJson.optLong("updatetime");

                            // The sample entry skips matching against stored styles and goes only
                            // to ImageCache2's sample slot.
                            if ("text_sample".equals(tempstyle.code) && FileUtils.isExist(ImageCache2.getInstance().getSamplePath())) {
                                ImageCache2.getInstance().applySample(tempstyle, ImageCache2.getInstance().getSamplePath());
                                ImageCache2.getInstance().addSample(tempstyle);
                            } else {
                                // 检查下载结果信息
                                StyleInfo matched = findMatchingStyle(all, tempstyle);
                                if (null != matched) {
                                    // 发现新的资源信息
                                    if (WordStyleDao.getInstance().isChanged(tempstyle, matched)) {
                                        tempstyle.isdownloaded = false;
                                    } else {
                                        tempstyle.isdownloaded = matched.isdownloaded;
                                        if (tempstyle.isdownloaded) {
                                            tempstyle.mlocalpath = matched.mlocalpath;
                                            File file = new File(tempstyle.mlocalpath);
                                            CommonStyleUtils.parseStyleFile(file, tempstyle);
                                        }
                                    }
                                }
                                ImageCache2.getInstance().addStyle(tempstyle);
                            }
                            // Sample entries are still returned to the caller, in server order
                            // with the others.
                            items.add(tempstyle);
                        }
                        if (null != all) {
                            all.clear();
                        }
                        // Saves ImageCache2.getStyles(), which received every non-sample entry
                        // through addStyle. Sample entries went through addSample instead.
                        WordStyleDao.getInstance().saveAll(ImageCache2.getInstance().getStyles());
                        if (callback != null && !cancelled) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((SortLoadCallback) callback).onItemsLoaded(items, sortId);
                                }
                            });
                        }
                    }
                }
            } else {
                // Posted even when cancelled.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged. Styles already added to ImageCache2 stay there
            // unsaved.
            e.printStackTrace();
        }
    }

    /**
     * Delivers BgItem elements from the sub-category named by the constructor's category, not from
     * a fixed name.
     */
    public void loadCategory(final String sortId) {
        ThreadPoolUtils.execute(() -> requestCategory(sortId));
    }

    /**
     * Failure here posts onFailed through the handler, unless cancelled.
     */
    private void requestCategory(final String sortId) {
        final String content = ResourceCache.loadSubCategoryJson(baseUrl, category, sortId);
        if (!TextUtils.isEmpty(content)) {
            parseCategory(content, sortId);
        } else {
            if (callback != null && !cancelled) {
                handler.post(() -> callback.onFailed());
            }
        }
    }

    private void parseCategory(String content, final String sortId) {
        try {
            JSONObject json = new JSONObject(content);
            int status = json.getInt("code");
            JSONObject jsonsub;
            String value;
            if (status == 0) {
                // getJSONArray throws on a missing data array, and that exception is only logged
                // below, with no callback.
                JSONArray array = json.getJSONArray("data");
                final int allCount = array.length();
                // An empty array delivers nothing.
                if (allCount > 0) {
                    BgItem item;
                    final ArrayList<BgItem> items = new ArrayList<BgItem>();
                    for (int i = 0; i < allCount; i++) {
                        jsonsub = array.getJSONObject(i);
                        // optString turns missing fields into "", so an entry without cover, file
                        // or name still becomes an item.
                        item = new BgItem(jsonsub.optString("cover"), jsonsub.optString("file"), jsonsub.optString("name"));
                        // The local path is set only when the media cache already holds a file for
                        // item.getUrl(). Otherwise it keeps BgItem's default.
                        value = PathManager.getMediaCachePath(item.getUrl());
                        if (FileUtils.isExist(value)) {
                            item.setLocalPath(value);
                        }
                        items.add(item);
                    }
                    if (callback != null && !cancelled) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((SortLoadCallback) callback).onItemsLoaded(items, sortId);
                            }
                        });
                    }
                }
            } else {
                if (callback != null) {
                    // Posted through the handler, not called on the pool thread.
                    handler.post(() -> callback.onFailed());
                }
            }
        } catch (JSONException e) {
            // Only logged. Neither items nor onFailed reach the callback.
            e.printStackTrace();
        }

    }

    /**
     * Callbacks for EffectSortLoader results. The elements passed to onItemsLoaded depend on the
     * loader: StyleInfo, WebFilterInfo, EffectFilterInfo, AnimInfo or BgItem. classify is always the sort
     * id that was passed in.
     */
    public interface SortLoadCallback extends LoadCallback {
        /**
         * Called only from parseSorts.
         */
        void onSortsLoaded(ArrayList<ISortApi> sorts);

        /**
         * A raw List, so receivers must cast the elements according to which load they started.
         */
        void onItemsLoaded(List items, String classify);
    }
}
