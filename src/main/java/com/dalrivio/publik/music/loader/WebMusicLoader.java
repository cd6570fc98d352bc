/*
 * Fetches one page of an online music list on a pool thread, turns each entry that has a file into
 * a WebMusicInfo tied to its media cache path, and hands the list or an error to the callback
 * through the activity's UI thread. loadPage records the current cancelCount as a token, which
 * parse and post read through a thread-local. cancel bumps that count. A result is delivered only
 * if no cancel came after its request began and cancelled is still false when the UI thread runs
 * it.
 */
package com.dalrivio.publik.music.loader;

import android.app.Activity;
import android.text.TextUtils;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.dalrivio.publik.model.WebMusicInfo;
import com.dalrivio.publik.utils.PathManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of an online music list: a POST to the list's url with the type, the category and
 * the page (from 1); the answer is {@code {"code":0,"data":[{name, file, duration}], "page", "max_page"}}.
 * The callback is told on the activity's main thread, unless {@link #cancel()} was called.
 */
public class WebMusicLoader {

    /**
     * Every method runs on the UI thread. Which onLoaded is used depends only on whether the
     * answer has a max_page key.
     */
    public interface LoadCallback<T> {
        /**
         * A list that came without page numbers.
         */
        void onLoaded(List<T> list);

        /**
         * page is the answer's page field, or the requested page when that field is missing;
         * totalPages is max_page, or that page value when max_page is not a number.
         */
        void onLoaded(List<T> list, int page, int totalPages);

        void onError();
    }

    private final Activity activity;
    private final LoadCallback<WebMusicInfo> callback;
    /**
     * Set by cancel and cleared by every loadPage; it is read on the UI thread just before a
     * callback would run.
     */
    private volatile boolean cancelled = false;
    /**
     * Counts cancel calls. A request keeps the count it started under, so one cancel outdates
     * every earlier request, even after a later loadPage clears cancelled.
     */
    private volatile int cancelCount = 0;
    /**
     * Carries the running request's token from the pool task into post, which is reached only
     * through parse; it is removed afterwards because pool threads are reused.
     */
    private final ThreadLocal<Integer> requestToken = new ThreadLocal<>();

    public WebMusicLoader(Activity activity, LoadCallback<WebMusicInfo> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadPage(final String url, final String type, final String category, final int page) {
        cancelled = false;
        // Read before the task is queued, so a cancel at any point after this makes the request's
        // results stale.
        final int token = cancelCount;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String content = null;
                // An empty url skips the request and leaves content null, which parse turns into
                // onError.
                if (!TextUtils.isEmpty(url)) {
                    // Null type or category is sent as an empty string, and the page is sent as
                    // decimal text.
                    content = HttpClient.post(url, new NameValuePair("type", type == null ? "" : type),
                            new NameValuePair("category", category == null ? "" : category),
                            new NameValuePair("page", String.valueOf(page)),
                            new NameValuePair("os", "android"));
                }
                requestToken.set(token);
                try {
                    parse(content, page);
                } finally {
                    requestToken.remove();
                }
            }
        });
    }

    public void cancel() {
        cancelCount++;
        cancelled = true;
    }

    private void parse(String content, int page) {
        if (TextUtils.isEmpty(content)) {
            deliverError();
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            // A missing or non-numeric code counts as -1, so only an explicit 0 is a success.
            if (json.optInt("code", -1) != 0) {
                deliverError();
                return;
            }
            JSONArray array = json.optJSONArray("data");
            final ArrayList<WebMusicInfo> list = new ArrayList<>();
            // A missing or non-array data gives an empty list, which is still delivered as a
            // success.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws on an entry that is not an object, and that turns the
                    // whole page into onError.
                    JSONObject item = array.getJSONObject(i);
                    String file = item.optString("file");
                    // Entries without a file are skipped, so the list can be shorter than the data
                    // array.
                    if (TextUtils.isEmpty(file)) {
                        continue;
                    }
                    WebMusicInfo info = new WebMusicInfo();
                    info.setMusicUrl(file);
                    info.setMusicName(item.optString("name"));
                    info.setDuration(item.optLong("duration"));
                    info.setLocalPath(PathManager.getMediaCachePath(file));
                    info.checkExists();
                    list.add(info);
                }
            }
            // Example: {"code":0,"data":[],"max_page":5} for requested page 2 gives onLoaded(list,
            // 2, 5).
            if (json.has("max_page")) {
                final int current = json.optInt("page", page);
                final int total = json.optInt("max_page", current);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(list, current, total);
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(list);
                    }
                });
            }
        } catch (JSONException e) {
            deliverError();
        }
    }

    private void deliverError() {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError();
            }
        });
    }

    private void post(final Runnable runnable) {
        // Without a callback or an activity the outcome is dropped without a trace.
        if (callback == null || activity == null) {
            return;
        }
        // Read on the pool thread before the hop, because the thread-local holds nothing on the UI
        // thread.
        final Integer token = requestToken.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the UI thread runs it, not when it is posted, so a cancel that
                // arrives in between still stops delivery.
                if (!cancelled && (token == null || token.intValue() == cancelCount)) {
                    runnable.run();
                }
            }
        });
    }
}
