/*
 * Fetches category contents for particles, effect filters and AE templates on the thread pool
 * through CloudApi.postCategory, parses the JSON answer and reports to the listener through the
 * main-thread handler from BaseModel. Every loader follows the same path: an empty answer means
 * failure, code 0 with a non-empty data array means onItemsLoaded with the category id, and any
 * other code means onFailed. Effects are also checked against the stored copy in CameraEffectDao,
 * deleting outdated local files and reusing current ones. A successful load casts the listener to
 * SortCallback, so the listener must implement it.
 */
package com.dalrivio.camera.model;

import com.pelvovik.model.EffectFilterInfo;
import android.text.TextUtils;

import com.tradplus.ads.CameraEffectDao;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.utils.CloudApi;
import com.dalrivio.camera.utils.StoragePathUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParticleModel extends SortModel {

    public ParticleModel(ModelListener listener, String url, String cacheDir, String sortType) {
        super(listener, url, cacheDir, sortType);
    }

    public void loadParticles(String cateId) {
        // Returns at once. The request and the parsing run on a pool thread, and only the listener
        // call comes back to the main thread.
        ThreadPoolUtils.execute(() -> loadParticlesFromCache(cateId));
    }

    private void loadParticlesFromCache(String cateId) {
        // The type here is fixed to "shoot_particle", whereas loadEffects sends sortType.
        String result = CloudApi.postCategory(cacheDir, "shoot_particle", cateId);
        if (!TextUtils.isEmpty(result)) {
            parseParticles(result, cateId);
        } else {
            if (listener != null && !cancelled) {
                handler.post(() -> notifyParticlesFailed());
            }
        }
    }

    private void parseEffects(final String result, final String cateId, final String resType) {
        // For category "71", every effect gets a duration of 1.0 before any local values are
        // copied in. A reused local effect can then replace that duration with the one from its
        // core filter info.
        boolean isPhoto = Integer.toString(71).equals(cateId);
        ArrayList<EffectFilterInfo> mList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int len = jsonArray.length();
                if (len > 0) {
                    // All stored effects are read once per answer, and each item is then matched
                    // by file through a linear scan, so n items checked against m stored effects
                    // take up to n×m comparisons.
                    List<EffectFilterInfo> cloneEffects = CameraEffectDao.getInstance().getAll();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        String name = json.optString("name");
                        String file = json.optString("file");
                        String cover = json.optString("cover");
                        long updatetime = json.optLong("updatetime");
                        String id = json.optString("id");
                        EffectFilterInfo localEffect = findLocalEffect(cloneEffects, file);
                        boolean clear = false;
                        if (localEffect != null) {//查找本地是否存在
                            long update = localEffect.getUpdatetime();
                            // A differing update time deletes the local files, and the new info
                            // goes to CameraEffectDao.getInstance().saveEffect without local data.
                            if (updatetime != update) {//更新时间不同
                                clear = true;
                                FileUtils.deleteAll(localEffect.getLocalPath());
                            }
                        }
                        // The new info starts without a local path and only gets one when the
                        // stored copy is kept.
                        EffectFilterInfo info = new EffectFilterInfo(name, file, cover, updatetime, resType);
                        info.setNetworkId(cateId, id);
                        // The id is the hash of the file string, so items with the same file share
                        // an id.
                        info.setId(file.hashCode());
                        if (isPhoto){
                            info.setDuration(1.0f);
                        }

                        if (clear) {
                            CameraEffectDao.getInstance().saveEffect(info);
                        } else {
                            // A stored effect is only reused when its local path is non-empty and
                            // still exists on disk. Otherwise the item gets no local path and
                            // nothing is saved.
                            if (localEffect != null) {
                                String path = localEffect.getLocalPath();
                                if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                                    info.setLocalPath(localEffect.getLocalPath());

                                    // Parameters, repeat settings and effect repeats are read from
                                    // the files at path. Colour and duration are taken over only
                                    // when EffectManager2 returns a nonzero core filter id and has
                                    // info for it.
                                    int coreFilterId = EffectManager2.getInstance().getEffectId(info.getFile());
                                    info.setParamList(EffectManager2.getInstance().getParamList(path));
                                    info.setRepeat(EffectManager2.getInstance().getRepeat(path));
                                    info.setEffectRepeats(EffectManager2.getInstance().getEffectRepeats(path));
                                    if (coreFilterId != 0) {
                                        info.setCoreFilterId(coreFilterId);
                                        EffectFilterInfo currentInfo = EffectManager2.getInstance().getEffectInfo(coreFilterId);
                                        if (currentInfo != null) {
                                            info.setColor(currentInfo.getColor());
                                            info.setDuration(currentInfo.getDuration());
                                        }
                                    }
                                }
                            }
                        }
                        mList.add(info);
                    }

                    // An empty data array delivers neither success nor failure.
                    if (listener != null && !cancelled)
                        handler.post(() -> notifyEffectsLoaded(mList, cateId));
                }
            } else {
                // A nonzero code posts onFailed whether or not the model was cancelled.
                if (listener != null) {
                    handler.post(() -> notifyEffectsFailed());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null && !cancelled) {
                handler.post(() -> notifyEffectsFailed());
            }
        }
    }

    /**
     * Returns the first stored effect whose file equals file. A null list or no match gives null.
     */
    private EffectFilterInfo findLocalEffect(List<EffectFilterInfo> effects, String file) {
        if (effects != null) {
            for (int index = 0, size = effects.size(); index < size; index++) {
                EffectFilterInfo cloudEffectInfo = effects.get(index);
                String path = cloudEffectInfo.getFile();
                if (path.equals(file))
                    return cloudEffectInfo;
            }
        }
        return null;
    }

    /**
     * This request sends sortType as its type, and its failure runnable calls onFailed without
     * checking cancelled.
     */
    public void loadEffects(final String cateId) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String result = CloudApi.postCategory(cacheDir, sortType, cateId);
                if (!TextUtils.isEmpty(result)) {
                    parseEffects(result, cateId, sortType);
                } else {
                    if (listener != null) {
                        handler.post(() -> reportFailure());
                    }
                }
            }

            private void reportFailure() {
                listener.onFailed();
            }
        });
    }

    /**
     * Casts the listener to SortCallback. A listener that is only a ModelListener throws
     * ClassCastException here, on the main thread.
     */
    private void notifyEffectsLoaded(ArrayList<EffectFilterInfo> mList, String cateId) {
        ((SortCallback) listener).onItemsLoaded(mList, cateId);
    }

    private void notifyEffectsFailed() {
        listener.onFailed();
    }

    private void notifyParticlesLoaded(ArrayList<ParticleInfo> list, String cateId) {
        ((SortCallback) listener).onItemsLoaded(list, cateId);
    }

    private void notifyParticlesFailed() {
        listener.onFailed();
    }

    private void notifyParticlesError() {
        listener.onFailed();
    }

    /**
     * Each particle's local path is derived from its file by StoragePathUtils, whether or not that
     * file exists yet. An empty data array posts nothing at all.
     */
    private void parseParticles(String result, String cateId) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                int len = jsonArray.length();
                if (len > 0) {
                    ArrayList<ParticleInfo> mList = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        String name = json.optString("name");
                        String file = json.optString("file");
                        String cover = json.optString("cover");
                        ParticleInfo info = new ParticleInfo(cateId, file);
                        info.setName(name);
                        info.setCover(cover);
                        info.setLocalPath(StoragePathUtils.getParticlePath(file));
                        mList.add(info);
                    }
                    if (listener != null && !cancelled)
                        handler.post(() -> notifyParticlesLoaded(mList, cateId));
                }
            } else {
                if (listener != null) {
                    handler.post(() -> notifyParticlesError());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null && !cancelled) {
                handler.post(() -> notifyParticlesError());
            }
        }
    }

    /**
     * Always queries the "recorderAE" type, whatever sortType holds.
     */
    public void loadAeTemplates(String cate) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String result = CloudApi.postCategory(cacheDir, "recorderAE", cate);
                if (!TextUtils.isEmpty(result)) {
                    parseAeTemplates(result, cate);
                } else {
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailed();
                            }
                        });
                    }
                }
            }
        });
    }

    private void parseAeTemplates(String result, String cate) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                // optJSONArray means a missing or non-array data field posts nothing instead of
                // throwing. An array that is present but empty still delivers an empty list.
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    ArrayList<AETemplateInfo> aeList = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        // A cancel during parsing stops the loop, and the cancelled check after
                        // the loop then drops the partial list.
                        if (cancelled) {
                            break;
                        }
                        JSONObject json = jsonArray.getJSONObject(i);
                        if (json != null) {
                            // file is read with getString, so an item without it throws. The catch
                            // only prints the error, so that answer reports nothing to the
                            // listener.
                            String icon = json.getString("file");
                            String name = json.optString("name");
                            String cover = json.optString("cover");
                            long updatetime = json.optLong("updatetime", 0);

                            AETemplateInfo info = new AETemplateInfo();
                            info.setUrl(icon);
                            info.setIconPath(cover);
                            info.setName(name);
                            // The update time is stored as its decimal string, or "0" when it is
                            // missing.
                            info.setUpdatetime(String.valueOf(updatetime));
                            aeList.add(info);
                        }
                    }
                    if (listener != null && !cancelled)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((SortCallback) listener).onItemsLoaded(aeList, cate);
                            }
                        });
                }
            } else {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
