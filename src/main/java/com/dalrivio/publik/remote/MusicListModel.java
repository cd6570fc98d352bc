/*
 * Fetches music metadata on ThreadPoolUtils threads and hands lists to a MusicCallback, which the
 * LoadCallback given to the constructor must implement for the success casts. Category JSON from
 * ResourceCache is parsed either into full IMusicApi objects or into matching id and name lists,
 * while the deprecated path posts to a URL through HttpClient instead. Results of the
 * ResourceCache paths are posted on the inherited handler and dropped once the model is cancelled.
 * No path here calls onFailed: parse errors are logged, and whatever was parsed before the error
 * is still delivered.
 */
package com.dalrivio.publik.remote;

import android.text.TextUtils;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.dalrivio.publik.model.IMusicApi;
import com.dalrivio.publik.utils.ResourceCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicListModel extends CancellableModel {
    /**
     * onMusicLoaded carries fully built objects, and onMusicIdsLoaded carries ids with name-only
     * objects at the same indexes.
     */
    public interface MusicCallback extends LoadCallback {
        void onMusicLoaded(ArrayList<IMusicApi> musics);

        void onMusicIdsLoaded(ArrayList<String> musicIds, ArrayList<IMusicApi> musics);
    }

    public MusicListModel(LoadCallback callback) {
        super(callback);
    }

    /**
     * Empty or null content is dropped silently, and no callback fires at all.
     */
    public void loadMusicListByType(final String key, final String url) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String content = ResourceCache.loadCategoryJson(key, url);
                if (!TextUtils.isEmpty(content)) {
                    deliverMusicIds(content);
                }
            }
        });
    }

    /**
     * The url argument goes into the key position, the one loadMusicListByType fills with key, and
     * the category name is fixed.
     */
    public void loadCloudMusicTypes(final String url) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final String content = ResourceCache.loadCategoryJson(url, "cloud_music_type");
                // Passed on even when empty. A parse failure then still delivers an empty list.
                deliverMusics(content);
            }
        });
    }

    /**
     * Delivery sits after the catch, so an exception at entry 3 still delivers the entries parsed
     * before it.
     */
    private void deliverMusics(final String content) {
        final ArrayList<IMusicApi> musics = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(content);
            int status = json.getInt("code");
            if (status == 0) {
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    int allCount = array.length();
                    if (allCount > 0) {
                        for (int i = 0; i < allCount; i++) {
                            IMusicApi music = new IMusicApi(array.getJSONObject(i));
                            musics.add(music);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null && !cancelled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((MusicCallback) callback).onMusicLoaded(musics);
                }
            });
        }
    }

    /**
     * Entry i supplies both the id at index i and the name at index i, so the two lists pair by
     * position.
     */
    private void deliverMusicIds(final String content) {
        final ArrayList<String> musicIds = new ArrayList<>();
        final ArrayList<IMusicApi> musics = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(content);
            int status = json.getInt("code");
            if (status == 0) {
                JSONArray array = json.getJSONArray("data");
                if (array != null) {
                    int allCount = array.length();
                    if (allCount > 0) {
                        for (int i = 0; i < allCount; i++) {
                            final JSONObject jsonObject = array.getJSONObject(i);
                            // getString throws on a missing id or name. Pairs parsed before that
                            // entry are still delivered.
                            musicIds.add(jsonObject.getString("id"));
                            musics.add(new IMusicApi(jsonObject.getString("name")));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null && !cancelled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((MusicCallback) callback).onMusicIdsLoaded(musicIds, musics);
                }
            });
        }
    }

    @Deprecated
    public void loadBgMusic(final String url) {
        // ThreadPoolRunnable splits the work: onBackground fills the musics field, and onEnd
        // delivers it.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<IMusicApi> musics = new ArrayList<>();

            @Override
            public void onBackground() {
                // Posts type=android as a name-value pair through HttpClient, bypassing
                // ResourceCache.
                String content = HttpClient.PostJson(url, new NameValuePair("type", "android"));
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        // Only a true state yields items. A false or missing state, or empty
                        // content, delivers an empty list.
                        if (json.optBoolean("state", false)) {
                            json = json.optJSONObject("result");
                            JSONArray array = json.optJSONArray("bgmusic");
                            if (array != null) {
                                int allCount = array.length();
                                if (allCount > 0) {
                                    for (int i = 0; i < allCount; i++) {
                                        IMusicApi music = new IMusicApi(array.getJSONObject(i));
                                        musics.add(music);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Unlike the other methods here, the callback is invoked directly, not posted
                // through the handler.
                if (callback != null && !cancelled) {
                    ((MusicCallback) callback).onMusicLoaded(musics);
                }
            }
        });
    }
}
