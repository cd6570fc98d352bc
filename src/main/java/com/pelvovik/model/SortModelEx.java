package com.pelvovik.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.demo.live.VideoItem;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.fragment.subtitle.tts.VoiceMediaItem;
import com.pelvovik.model.equalizer.EqualizerResponse;
import com.pelvovik.utils.AssetTextReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Loads the editor's online material lists: the categories ("sorts") of one kind of data from
 * {@code typeUrl}, and the items of a category from {@code dataUrl}, each as one POST whose
 * answer is {@code {"code":0,"data":[...]}}. The work runs on the pool; the callback is told on
 * the main thread, unless {@link #recycle()} was called.
 *
 * <p>Requests carry {@code type} (the kind of data, e.g. "stickers", "transition"), {@code os},
 * {@code appkey} and {@code lang}; item requests add {@code category} (the sort id) and, for the
 * searches, {@code keyword}, and for paged music {@code page}. A sort is
 * {id, name, name_en, type, icon, icon_checked, icon_unchecked, updatetime, appkey}; an item is
 * {id, name, file, cover, updatetime, duration?, extra?}; a paged answer adds {@code page} and
 * {@code max_page} (and {@code next_key}).
 *
 * <p>Items come as the class each list shows: {@link StyleInfo} (stickers, face blocks, subtitle
 * bubbles), {@link WebFilterInfo} (filters), {@link EffectFilterInfo} (effects),
 * {@link TransitionInfo}, {@link AnimInfo}, {@link WordTemplateInfo}, {@link CoverTemplateInfo},
 * {@link ImageBean} (backgrounds, book styles), {@link MaterialLibrary} (cloud video),
 * {@link ICategoryApi} (fonts and other plain files), {@link Flower}, {@link EqualizerResponse},
 * {@link VideoItem}, {@link ItemVoice} and {@link VoiceMediaItem} (speech), {@link WebMusicInfo}.
 */
public class SortModelEx {

    private static final String TAG = "SortModelEx";

    /** Told the categories of a kind of data. */
    public interface SortCallback {
        void onSortsLoaded(ArrayList<ISortApi> sorts);

        void onFailed(String message);
    }

    /** Told the items of a category; {@code key} is the category id (or the search word). */
    public interface DataCallback<T> {
        void onDataLoaded(List<T> list, String key);

        void onFailed(String message);
    }

    /** Told both the categories and the items. */
    public interface SortDataCallback<T> extends SortCallback, DataCallback<T> {
    }

    /** Told one page of a paged list. */
    public interface PageCallback<T> {
        void onPageLoaded(List<T> list, String nextKey, int page, int maxPage);

        void onFailed(String message);
    }

    private final Context context;
    private final String typeUrl;
    private final String dataUrl;
    private final String type;
    private final Object callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean recycled;

    /**
     * @param typeUrl  where the categories are asked (may be null when only items are loaded)
     * @param dataUrl  where the items are asked
     * @param type     the kind of data (may be null for backgrounds)
     * @param callback a {@link SortCallback}, {@link DataCallback}, {@link SortDataCallback} or
     *                 {@link PageCallback}
     */
    public SortModelEx(Context context, String typeUrl, String dataUrl, String type, Object callback) {
        this.context = context == null ? null : context.getApplicationContext();
        this.typeUrl = typeUrl;
        this.dataUrl = dataUrl;
        this.type = type;
        this.callback = callback;
    }

    /** Stops telling the callback (the screen is going away). */
    public void recycle() {
        recycled = true;
        handler.removeCallbacksAndMessages(null);
    }

    // ---------------------------------------------------------------- categories

    public void getApiSort() {
        getApiSort(0);
    }

    /** The categories; {@code minVersion} above 0 asks only for those the app's version can use. */
    public void getApiSort(int minVersion) {
        final String t = type;
        ThreadPoolUtils.execute(() -> {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("type", t == null ? "" : t));
            if (minVersion > 0) {
                params.add(new NameValuePair("ver", String.valueOf(minVersion)));
            }
            JSONArray data = request(typeUrl, params);
            if (data == null) {
                fail("sort");
                return;
            }
            ArrayList<ISortApi> sorts = parseSorts(data);
            post(() -> {
                if (callback instanceof SortCallback) {
                    ((SortCallback) callback).onSortsLoaded(sorts);
                }
            });
        });
    }

    /** Parses the sorts of an answer's data array; entries without an id are skipped. */
    public static ArrayList<ISortApi> parseSorts(JSONArray data) {
        ArrayList<ISortApi> sorts = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            if (o == null || TextUtils.isEmpty(o.optString("id"))) {
                continue;
            }
            ISortApi sort = new ISortApi();
            sort.setId(o.optString("id"));
            sort.setName(o.optString("name", "").trim());
            sort.setNameEn(o.optString("name_en", "").trim());
            sort.setType(o.optString("type", ""));
            sort.setIcon(o.optString("icon", ""));
            sort.setIconChecked(o.optString("icon_checked", ""));
            sort.setIconUnchecked(o.optString("icon_unchecked", ""));
            sort.setUpdatetime(o.optString("updatetime", ""));
            sort.setAppkey(o.optString("appkey", ""));
            sorts.add(sort);
        }
        return sorts;
    }

    // ---------------------------------------------------------------- items

    /** Fonts and other plain files of a category, as {@link ICategoryApi}. */
    public void getCategory(String sortId) {
        load(type, sortId, null, this::toCategory);
    }

    public void getCategory(ISortApi sort) {
        load(type, sort == null ? "" : sort.getId(), null, this::toCategory);
    }

    public void getSubtitle(String sortId) {
        load("sub_title", sortId, null, (o, s) -> toStyle(o, s, true));
    }

    public void getStickerData(String sortId) {
        load("stickers", sortId, null, (o, s) -> toStyle(o, s, false));
    }

    public void getShelterFromData(String sortId) {
        load("effect_faceblock", sortId, null, (o, s) -> toStyle(o, s, false));
    }

    /** Filters ({@code filterType} is the sort's own type, e.g. "filter2" or "filter_cube"). */
    public void getFilterData(String filterType, String sortId, String sortName) {
        load(type != null ? type : filterType, sortId, null, (o, s) -> {
            WebFilterInfo info = new WebFilterInfo(o.optString("file"), o.optString("cover"),
                    o.optString("name"), sortName, o.optLong("updatetime"));
            return info;
        });
    }

    public void getEffectsData(String sortId, String sortName) {
        load("specialeffects", sortId, null, (o, s) -> {
            EffectFilterInfo info = new EffectFilterInfo(o.optString("name"), o.optString("file"),
                    o.optString("cover"), o.optLong("updatetime"), sortName);
            info.setNetworkId(s, o.optString("id"));
            return info;
        });
    }

    public void getTransition(Context ctx) {
        getTransition(ctx, "");
    }

    public void getTransition(Context ctx, String sortId) {
        load("transition", sortId, null, (o, s) -> {
            String file = o.optString("file");
            TransitionInfo info = new TransitionInfo(file, o.optString("cover"), o.optString("name"),
                    localPath("transition", file), o.optLong("updatetime"));
            info.setNetworkId(s, o.optString("id"));
            return info;
        });
    }

    public void getStickerAnim(String sortId, String sortName) {
        load("ani_sticker", sortId, null, (o, s) -> toAnim(o, s, "ani_sticker"));
    }

    public void getWordAnim(String sortId, String sortName) {
        load("ani_subtitle", sortId, null, (o, s) -> toAnim(o, s, "ani_subtitle"));
    }

    /** Media animations of a category; {@code animType} is the sort's type (in, out, group). */
    public void getNewAnim(String sortId, int animType) {
        load("animate2", sortId, null, (o, s) -> {
            AnimInfo info = toAnim(o, s, "animate2");
            info.setAnimType(animType);
            return info;
        });
    }

    public void getSubtitleTemplate(String sortId) {
        load("text_template", sortId, null, (o, s) -> {
            WordTemplateInfo info = new WordTemplateInfo(o.optString("file"), o.optString("cover"));
            info.setNetworkId(s, o.optString("id"));
            return info;
        });
    }

    public void getCoverTemplate(String sortId) {
        load("templatecover", sortId, null, (o, s) -> {
            String file = o.optString("file");
            CoverTemplateInfo info = new CoverTemplateInfo(o.optString("id"), o.optString("name"), file,
                    o.optString("cover"), s);
            String dir = localPath("templatecover", file);
            if (new File(dir, "config.json").exists()) {
                info.setPath(dir);
            }
            return info;
        });
    }

    public void getBooksStyle(String sortId) {
        load("books_style", sortId, null, (o, s) -> {
            ImageBean bean = new ImageBean(o.optString("file"), o.optString("cover"));
            String local = localPath("books_style", o.optString("file"));
            if (new File(local).exists()) {
                bean.setLocalPath(local);
            }
            return bean;
        });
    }

    /** Backgrounds of a category ("0" for the first page). */
    public void getBackgroundData(String sortId) {
        load(type == null ? "bg_style" : type, sortId, null, (o, s) -> {
            ImageBean bean = new ImageBean(o.optString("file"), o.optString("cover"));
            String local = localPath("bg_style", o.optString("file"));
            if (new File(local).exists()) {
                bean.setLocalPath(local);
            }
            return bean;
        });
    }

    /** Cloud videos: the search results for {@code value} when {@code search}, else a category's. */
    public void getMaterial(boolean search, String value) {
        load("cloud_video", search ? "search" : value, search ? value : null, (o, s) ->
                new MaterialLibrary(o.optString("name"), o.optString("file"), o.optString("cover"),
                        o.optInt("duration")));
    }

    public void getFlower(String sortId) {
        load("flower", sortId, null, (o, s) ->
                new Flower(o.optString("file"), o.optString("cover"), s, o.optString("id")));
    }

    public void getEqualizer(Context ctx) {
        load("equalizer", "", null, (o, s) -> {
            String file = o.optString("file");
            String local = localPath("equalizer", file);
            return new EqualizerResponse(o.optString("id"), o.optString("name"), file,
                    o.optString("cover"), new File(local).exists() ? local : null);
        });
    }

    /** Backdrop videos of a category (live room). */
    public void getMediaList(String sortId) {
        load(type == null ? "bg_matting" : type, sortId, null, (o, s) ->
                new VideoItem(o.optString("file"), o.optString("cover"), o.optString("cover"),
                        o.optString("description", "")));
    }

    /** Voices of a language; each item's {@code extra} holds FriendlyName, ShortName, Locale. */
    public void getAnchorList(String sortId, String sortType) {
        load("edge_tts_language", sortId, null, (o, s) -> {
            JSONObject extra = o.optJSONObject("extra");
            if (extra == null) {
                return null;
            }
            String title = o.optString("name");
            String locale = extra.optString("Locale");
            if (!locale.toLowerCase(Locale.ROOT).contains("zh")) {
                String friendly = extra.optString("FriendlyName");
                int end = friendly.indexOf("Online");
                if (end > 9) {
                    title = friendly.substring(9, end).trim();
                }
            }
            return new ItemVoice(title, extra.optString("ShortName"), locale);
        });
    }

    /** Ready-made texts to be spoken, each with its sample voice file. */
    public void getCopywritingMaterList(String sortId, String sortType) {
        load("speech_text", sortId, null, (o, s) -> {
            JSONObject extra = o.optJSONObject("extra");
            String shortName = extra != null ? extra.optString("ShortName", o.optString("name")) : o.optString("name");
            return new VoiceMediaItem(o.optString("name"), shortName, o.optString("file"));
        });
    }

    /**
     * One page (from 1) of the music of {@code musicType}, of the sort {@code category} (the sort
     * id its callers hand, as the other lists post theirs) or all of them.
     */
    public void getMusic(String musicType, String category, int page) {
        final int p = Math.max(1, page);
        ThreadPoolUtils.execute(() -> {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("type", musicType == null ? "" : musicType));
            params.add(new NameValuePair("page", String.valueOf(p)));
            if (!TextUtils.isEmpty(category)) {
                params.add(new NameValuePair("category", category));
            }
            JSONObject json = requestObject(dataUrl, params);
            if (json == null) {
                fail(musicType);
                return;
            }
            JSONArray data = json.optJSONArray("data");
            ArrayList<WebMusicInfo> list = new ArrayList<>();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.optJSONObject(i);
                    if (o == null || TextUtils.isEmpty(o.optString("file"))) {
                        continue;
                    }
                    WebMusicInfo info = new WebMusicInfo();
                    info.setMusicUrl(o.optString("file"));
                    info.setMusicName(o.optString("name"));
                    info.setDuration(o.optLong("duration"));
                    String local = localPath("music", o.optString("file"));
                    info.setLocalPath(local);
                    list.add(info);
                }
            }
            int page1 = json.optInt("page", p);
            int maxPage = json.optInt("max_page", page1);
            String nextKey = json.optString("next_key", "");
            post(() -> {
                if (callback instanceof PageCallback) {
                    //noinspection unchecked
                    ((PageCallback<WebMusicInfo>) callback).onPageLoaded(list, nextKey, page1, maxPage);
                }
            });
        });
    }

    /** Paints of the brush list ({@code {"code":0,"data":[{id, cover, file}]}}); empty on bad text. */
    public static List<AnimPaint> parsePaintList(String json) {
        List<AnimPaint> paints = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return paints;
        }
        try {
            JSONObject root = new JSONObject(json);
            if (root.optInt("code", -1) != 0) {
                return paints;
            }
            JSONArray data = root.optJSONArray("data");
            if (data == null) {
                return paints;
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.optJSONObject(i);
                if (o != null && !TextUtils.isEmpty(o.optString("file"))) {
                    paints.add(new AnimPaint(o.optString("id"), o.optString("cover"), o.optString("file")));
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "parsePaintList: " + e.getMessage());
        }
        return paints;
    }

    // ---------------------------------------------------------------- plumbing

    private interface ItemParser {
        /** The item for one entry of the answer, or null to skip it. */
        Object parse(JSONObject item, String sortId) throws JSONException;
    }

    private ICategoryApi toCategory(JSONObject o, String sortId) {
        ICategoryApi api = new ICategoryApi(o.optString("file"), o.optString("cover"), o.optString("name"));
        api.setId(o.optString("id"));
        api.setUpdatetime(o.optString("updatetime"));
        if (o.has("duration")) {
            api.setDuration(o.optInt("duration"));
        }
        String local = localPath(type == null ? "file" : type, o.optString("file"));
        if (new File(local).exists()) {
            api.setLocalPath(local);
        }
        return api;
    }

    private StyleInfo toStyle(JSONObject o, String sortId, boolean subtitle) {
        String file = o.optString("file");
        StyleInfo style = new StyleInfo(true, subtitle);
        style.caption = file;
        style.code = o.optString("name");
        style.icon = o.optString("cover");
        style.resourceId = o.optString("id");
        style.category = sortId;
        style.pid = file.hashCode();
        style.index = file.hashCode();
        style.nTime = o.optLong("updatetime");
        style.st = com.pelvovik.utils.CommonStyleUtils.STYPE.special;
        return style;
    }

    private AnimInfo toAnim(JSONObject o, String sortId, String kind) {
        String file = o.optString("file");
        AnimInfo info = new AnimInfo(o.optString("name"), file, o.optString("cover"));
        info.setNetworkId(sortId, o.optString("id"));
        String local = localPath(kind, file);
        // the folder its package is unpacked into (the adapters' and the editor's unzip target)
        info.setLocalFilePath(local);
        if (new File(local).exists()) {
            info.setLocalPath(local);
            info.setDownloaded(true);
        }
        return info;
    }

    /** Where a downloaded file of {@code kind} is kept: the app's files/materials/kind/hash. */
    private String localPath(String kind, String url) {
        File base = context == null ? new File(System.getProperty("java.io.tmpdir", "/tmp"))
                : context.getExternalFilesDir("materials");
        if (base == null && context != null) {
            base = new File(context.getFilesDir(), "materials");
        }
        String name = url == null ? "none" : Integer.toHexString(url.hashCode());
        String suffix = "";
        if (url != null) {
            int dot = url.lastIndexOf('.');
            int slash = url.lastIndexOf('/');
            if (dot > slash && url.length() - dot <= 6) {
                suffix = url.substring(dot);
            }
        }
        // the kind's folder is made here: the downloads (DownLoadUtils) write into it as given
        File dir = new File(base, kind);
        dir.mkdirs();
        return new File(dir, name + (".zip".equals(suffix) ? "" : suffix)).getAbsolutePath();
    }

    private void load(String kind, String sortId, String keyword, ItemParser parser) {
        final String key = keyword != null ? keyword : (sortId == null ? "" : sortId);
        ThreadPoolUtils.execute(() -> {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("type", kind == null ? "" : kind));
            params.add(new NameValuePair("category", sortId == null ? "" : sortId));
            if (keyword != null) {
                params.add(new NameValuePair("keyword", keyword));
            }
            JSONArray data = request(dataUrl, params);
            if (data == null) {
                fail(key);
                return;
            }
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                try {
                    Object item = parser.parse(o, sortId);
                    if (item != null) {
                        items.add(item);
                    }
                } catch (JSONException | RuntimeException e) {
                    Log.w(TAG, "skipped an item of " + kind + ": " + e.getMessage());
                }
            }
            post(() -> {
                if (callback instanceof DataCallback) {
                    //noinspection unchecked
                    ((DataCallback<Object>) callback).onDataLoaded(items, key);
                }
            });
        });
    }

    private JSONArray request(String url, List<NameValuePair> params) {
        JSONObject json = requestObject(url, params);
        return json == null ? null : json.optJSONArray("data") != null ? json.optJSONArray("data") : new JSONArray();
    }

    private JSONObject requestObject(String url, List<NameValuePair> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        params.add(new NameValuePair("os", "android"));
        params.add(new NameValuePair("appkey", AssetTextReader.getAppKey()));
        params.add(new NameValuePair("lang", AssetTextReader.isEnglish() ? "en" : "zh"));
        try {
            String text = HttpClient.post(url, params.toArray(new NameValuePair[0]));
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            return json.optInt("code", -1) == 0 ? json : null;
        } catch (JSONException | RuntimeException e) {
            Log.w(TAG, "request " + url + ": " + e.getMessage());
            return null;
        }
    }

    private void fail(String message) {
        post(() -> {
            if (callback instanceof SortCallback) {
                ((SortCallback) callback).onFailed(message);
            } else if (callback instanceof DataCallback) {
                ((DataCallback<?>) callback).onFailed(message);
            } else if (callback instanceof PageCallback) {
                ((PageCallback<?>) callback).onFailed(message);
            }
        });
    }

    private void post(Runnable r) {
        if (recycled) {
            return;
        }
        handler.post(() -> {
            if (!recycled) {
                r.run();
            }
        });
    }
}
