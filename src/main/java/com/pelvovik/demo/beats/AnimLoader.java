/*
 * Loads animation categories through SortModelEx and keeps only the in, out and group categories,
 * renamed and tagged as types 1, 2 and 3. It then requests each kept category's list, and the
 * lists are stored in animsByType. pickAnims fills a batch of count random picks for one type. A
 * downloaded entry is used as it is, an undownloaded one is downloaded and unzipped first when the
 * network check passes, and any other outcome adds a none placeholder. The full batch goes to the
 * host's AnimLoadCallback, and pendingCount blocks a new batch until then.
 */
package com.pelvovik.demo.beats;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnimLoader {
    private final Context context;
    private final AnimLoadCallback callback;
    private final SortModelEx sortModel;
    /**
     * In-flight downloads keyed by the id given to DownLoadUtils, which is the AnimInfo's
     * hashCode, so the listener callbacks can map their id back to the entry.
     */
    private final HashMap<Long, AnimInfo> downloading
            = new HashMap<>();
    private final ArrayList<ISortApi> sortApis
            = new ArrayList<>();
    private final HashMap<String, List<AnimInfo>> animsByType
            = new HashMap<>();
    /**
     * Size of the batch being collected; 0 means no batch is open and pickAnims may start one.
     */
    private int pendingCount = 0;
    /**
     * Results of the current batch in arrival order. This same list object is what
     * onAnimationsLoaded receives, and pickAnims clears it when the next batch starts.
     */
    private final ArrayList<AnimInfo> selectedAnims
            = new ArrayList<>();


    public AnimLoader(Context context) {
        this.context = context;
        // The context must implement AnimLoadCallback, or this cast throws ClassCastException.
        callback = (AnimLoadCallback) context;
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(context,
                configuration.mResTypeUrl,
                configuration.transitionUrl,
                "animate2",
                new SortModelEx.SortDataCallback<AnimInfo>() {
                    @Override
                    public void onFailed(String msg) {
                    }

                    @Override
                    public void onSortsLoaded(ArrayList<ISortApi> list) {
                        sortApis.clear();
                        for (ISortApi api : list) {
                            // Categories are matched by their localized display name; anything
                            // other than in, out or group hits the continue below and can never be
                            // picked.
                            if (context.getString(R.string.edit_menu_in).equals(api.getName())) {
                                api.setName(context.getString(R.string.edit_menu_anim_in));
                                // The type is kept as a string and parsed back with
                                // Integer.parseInt here and in pickAnims, so it must stay a
                                // decimal number.
                                api.setType(String.valueOf(1));
                            } else if (context.getString(R.string.edit_menu_out).equals(api.getName())) {
                                api.setName(context.getString(R.string.edit_menu_anim_out));
                                api.setType(String.valueOf(2));
                            } else if (context.getString(R.string.edit_menu_group).equals(api.getName())) {
                                api.setName(context.getString(R.string.edit_menu_anim_repeat));
                                api.setType(String.valueOf(3));
                            } else {
                                continue;
                            }
                            sortApis.add(api);
                        }
                        for (ISortApi api : sortApis) {
                            sortModel.getNewAnim(api.getId(), Integer.parseInt(api.getType()));
                        }
                    }

                    @Override
                    public void onDataLoaded(List<AnimInfo> list, String sortId) {
                        // Lists are keyed by sortId, as pickAnims looks them up.
                        animsByType.put(sortId, list);
                    }
                });
        sortModel.getApiSort();
    }

    /**
     * Placeholder entry whose third argument is the none drawable's resource id written as a
     * decimal string.
     */
    private void addNoneAnim() {
        addAnim(new AnimInfo(context.getString(R.string.anim_none),
                null,
                Integer.toString(R.drawable.none_gray)));
    }

    private void addAnim(AnimInfo animInfo) {
        selectedAnims.add(animInfo);
        // Every pick adds exactly one entry: the anim itself or a none placeholder on any failure.
        // After count picks, onAnimationsLoaded receives the list once. Resetting pendingCount lets
        // the next batch start.
        if (selectedAnims.size() >= pendingCount) {
            callback.onAnimationsLoaded(selectedAnims);
            pendingCount = 0;
        }
    }

    /**
     * On an unzip failure the entry is not marked downloaded, so a later pick of it downloads
     * again; on success later picks take the direct path in pickRandomAnim.
     */
    private void unzipAnim(AnimInfo animInfo, String zipPath) {
        try {
            FileUtils.unzip(zipPath, animInfo.getLocalFilePath());
            FileUtils.deleteAll(zipPath);//解压完毕后，删除压缩包
        } catch (IOException e) {
            addNoneAnim();
            return;
        }

        animInfo.setDownloaded(true);
        addAnim(animInfo);
    }

    private void downloadAnim(AnimInfo animInfo) {
        // A second pick of an entry that is still downloading gets a placeholder instead of a
        // second download, so that pick is still counted.
        if (downloading.containsValue(animInfo)) {
            addNoneAnim();
            return;
        }
        long id = animInfo.hashCode();
        downloading.put(id, animInfo);
        // The zip file name comes from the MD5 of the animation's name; unzipAnim deletes the file
        // after extracting it.
        String zipPath = StoragePaths.getDownloadZipPath(MD5.getMD5(animInfo.getName()));
        DownLoadUtils utils = new DownLoadUtils(context, id, animInfo.getInternetFile(), zipPath);
        utils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {

            }

            @Override
            public void Canceled(long id) {
                // Cancel, failure and an unknown finished id each remove the id and add a
                // placeholder, so every started download still yields one entry.
                downloading.remove(id);
                addNoneAnim();
            }

            @Override
            public void Finished(long id, String path) {
                AnimInfo animInfo = downloading.remove(id);
                if (animInfo == null) {
                    addNoneAnim();
                } else {
                    unzipAnim(animInfo, path);
                }
            }

            @Override
            public void onFailed(long id, int error) {
                downloading.remove(id);
                addNoneAnim();
            }
        });
    }

    /**
     * The index is the floor of random times size; for example size 4 and random 0.73 give 2.92,
     * so index 2. Picks are independent, so one batch can repeat an entry.
     */
    private void pickRandomAnim(List<AnimInfo> list) {
        AnimInfo animInfo = null;
        if (list.size() > 0) {
            int index = (int) (Math.random() * list.size());
            animInfo = list.get(index);
            if (animInfo != null) {
                if (animInfo.isDownloaded()) {
                    addAnim(animInfo);
                    return;
                }
                if (CoreUtils.checkNetworkInfo(context) != 0) {
                    downloadAnim(animInfo);
                    return;
                }
            }
        }
        addNoneAnim();
    }

    public void pickAnims(int count, int type) {
        // A call made while a batch is still collecting is ignored.
        if (pendingCount > 0) {
            return;
        }
        List<AnimInfo> list = null;
        // The first category whose type matches supplies the list. If none matches, or its list
        // has not arrived, only the progress dialog is dismissed and no callback follows.
        for (ISortApi api : sortApis) {
            if (Integer.parseInt(api.getType()) == type) {
                list = animsByType.get(api.getId());
                break;
            }
        }
        if (list != null) {
            // Set before picking because downloaded entries and placeholders call addAnim at once,
            // so when every pick is immediate the callback fires inside this loop. A count of 0
            // starts no picks and gives no callback.
            pendingCount = count;
            selectedAnims.clear();
            for (int i = 0; i < count; ++i) {
                pickRandomAnim(list);
            }
        } else {
            DialogToastUtils.dismissProgress();
        }
    }
}
