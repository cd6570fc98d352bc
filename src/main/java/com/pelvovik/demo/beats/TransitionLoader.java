/*
 * Produces a batch of transitions on request and hands the collected list to a listener once the
 * requested count is reached. At construction it asks the sort model for the category list and
 * then for each category's transitions, keeping both in memory. generateTransitions fills each
 * slot by picking a random category and a random entry. An entry already on disk or built in is
 * resolved at once; otherwise it is downloaded, unpacked and classified first. Failure paths add a
 * random transition from TransitionManager in place of the chosen one.
 */
package com.pelvovik.demo.beats;

import android.content.Context;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.TransitionListener;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Transition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransitionLoader {

    private final Context context;
    private final TransitionListener callback; // 转场完成回调接口实例

    /**
     * Keyed by the TransitionInfo hash code, which is also the download task id. An entry exists
     * only while its download is in flight.
     */
    private final HashMap<Long, TransitionInfo> transitionsById = new HashMap<>();
    private final SortModelEx sortModel; // 转场分类模型实例
    private final ArrayList<ISortApi> sortApis = new ArrayList<>(); // 转场分类列表
    private final HashMap<String, List<TransitionInfo>> transitionsBySort = new HashMap<>(); // 分类id对应的转场列表

    /**
     * Number of transitions the current batch waits for. Zero means no batch is running, and
     * generateTransitions checks this to refuse overlapping requests.
     */
    private int targetCount = 0;
    /**
     * Results of the current batch. This same list instance is handed to the callback and is
     * cleared when the next batch starts.
     */
    private final ArrayList<Transition> pendingTransitions = new ArrayList<>();

    public TransitionLoader(Context context) {
        this.context = context;
        // The context must implement TransitionListener, otherwise this cast throws ClassCastException.
        this.callback = (TransitionListener) context;

        // 初始化分类模型，并请求 mMinVerTransition 版本的转场分类列表，用于请求分类下的转场列表
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        // The callbacks fan out: each loaded category triggers a per-category request, and each
        // result is stored in transitionsBySort under that category id. Failures are ignored,
        // which leaves the maps empty so pickRandomTransition falls back to random transitions.
        sortModel = new SortModelEx(context, config.mResTypeUrl, config.transitionUrl, "transition", new SortModelEx.SortDataCallback<TransitionInfo>() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                // 获取分类id列表
                sortApis.clear();
                if (sorts != null) {
                    sortApis.addAll(sorts);
                }
                // 通过分类id列表，获取该分类下的转场列表
                for (ISortApi sortApi : sortApis) {
                    sortModel.getTransition(context, sortApi.getId());
                }
            }

            @Override
            public void onDataLoaded(List<TransitionInfo> lstTrans, String id) {
                // 获取id分类下的转场列表
                transitionsBySort.put(id, lstTrans);
            }

            @Override
            public void onFailed(String error) {
            }
        });
        // This request is issued only after sortModel is assigned, because onSortsLoaded calls
        // sortModel.getTransition.
        sortModel.getApiSort(config.mMinVerTransition);  // 开始请求 mMinVerTransition 版本的转场分类列表
    }

    /**
     * Same setup as the single-argument constructor, but the caller supplies the TransitionListener instance
     * instead of the context being cast.
     */
    public TransitionLoader(Context context, TransitionListener callback) {
        this.context = context;
        this.callback = callback;

        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        sortModel = new SortModelEx(context, config.mResTypeUrl, config.transitionUrl, "transition", new SortModelEx.SortDataCallback<TransitionInfo>() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                sortApis.clear();
                if (sorts != null) {
                    sortApis.addAll(sorts);
                }
                for (ISortApi sort : sortApis) {
                    sortModel.getTransition(context, sort.getId());
                }
            }

            @Override
            public void onDataLoaded(List<TransitionInfo> transitions, String sortId) {
                transitionsBySort.put(sortId, transitions);
            }

            @Override
            public void onFailed(String errMsg) {
            }
        });
        sortModel.getApiSort(config.mMinVerTransition);
    }

// 下载完成后解压转场包，并根据包内文件确定转场类型与本地路径
private void prepareTransition(TransitionInfo info, String path) {
        String directory;
        // Only cache paths containing "zip" are unpacked. buildCachePath gives ".zip" unless the
        // file URL contains "glsl" or "jpg", so a URL like ".../fade.glsl" skips this block and
        // its downloaded path is used as is.
        if (buildCachePath(info).toLowerCase().contains("zip".toLowerCase())) {
            String jPath = path;
            try {
                // 解压到以下载路径哈希值命名的目录
                directory = StoragePaths.joinPath(StoragePaths.getTransitionDir(), String.valueOf(path.hashCode()));
                // Extracts into a directory named after path.hashCode() and takes the returned
                // extraction path. If unzip throws, jPath keeps the download path.
                jPath = FileUtils.unzip(path, directory);
                File[] listFiles = new File(jPath).listFiles();
                if (listFiles != null) {
                    // The downloaded archive is deleted only when the extracted directory could be
                    // listed.
                    FileUtils.deleteAll(path);
                    boolean hasJson = false;
                    boolean hasVideo = false;
                    // Search order decides the type: a glsl file first, then a nested zip
                    // (unzipped again into the same directory), then a json file, then a jpg or
                    // jfif image. For glsl and images the bare file name is appended to jPath, so
                    // it relies on the extraction path ending with a separator.
                    for (File file : listFiles) {
                        if (file.getName().toLowerCase().contains("glsl")) {
                            info.setGlsl();
                            jPath += file.getName();
                            hasVideo = true;
                            break;
                        }
                    }

                    if (!hasVideo) {
                        for (File file : listFiles) {
                            if (file.getName().toLowerCase().contains("zip")) {
                                info.setJson();
                                jPath = FileUtils.unzip(StoragePaths.toCanonicalPath(file), directory);
                                hasJson = true;
                                break;
                            }
                        }
                    }

                    if (!hasVideo && !hasJson) {
                        for (File file : listFiles) {
                            if (file.getName().toLowerCase().contains("json")) {
                                info.setJson();
                                hasJson = true;
                                break;
                            }
                        }
                    }

                    if (!hasVideo && !hasJson) {
                        for (File file : listFiles) {
                            if (file.getName().toLowerCase().contains("jpg")
                                    || file.getName().toLowerCase().contains("jfif")) {
                                info.setJpg();
                                jPath += file.getName();
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            path = jPath;
        }
        // Non-zip downloads reach this line with their original downloaded path.
        info.setLocalPath(path);
        Transition trans = TransitionManager.getInstance().fixTransition(context, info, info.getId());
        // An error result is replaced by a random transition, so the slot still contributes one
        // item to the batch.
        if (trans.isError()) {
            addRandomTransition();
        } else {
            addTransition(trans);
        }
    }

private void downloadTransition(TransitionInfo info) {
        // containsValue compares by equals. A pick whose download is already running gets a random
        // substitute instead of a second download.
        if (transitionsById.containsValue(info)) {
            addRandomTransition();
            return;
        }

        // The hash code, widened to long, serves both as map key and as download task id; Finished
        // uses the task id to look the info up again.
        long identifier = info.hashCode();
        transitionsById.put(identifier, info);

        String url = info.getFile();
        new DownLoadUtils(context, identifier, url, buildCachePath(info)).DownFile(new IDownListener() {
            @Override
            public void onProgress(long taskId, int progress) {
            }

            @Override
            public void Finished(long taskId, String path) {
                TransitionInfo removedInfo = transitionsById.remove(taskId);
                // The entry is removed before unpacking, so the same info can be downloaded again
                // later.
                prepareTransition(removedInfo, path);
            }

            @Override
            public void onFailed(long taskId, int errorCode) {
                transitionsById.remove(taskId);
                addRandomTransition();
            }

            @Override
            public void Canceled(long taskId) {
                transitionsById.remove(taskId);
                addRandomTransition();
            }
        });
    }

// 统一缓存路径逻辑
private String buildCachePath(TransitionInfo info) {
        String extension = ".zip";
        String url = info.getFile().toLowerCase();
        if (url.contains("glsl".toLowerCase())) {
            extension = ".glsl";
        } else if (url.contains("jpg".toLowerCase())) {
            extension = ".jpg";
        }
        // The file name is the MD5 of getUrl(), while the extension comes from getFile(). The same
        // info therefore always maps to the same cache path.
        return StoragePaths.getTransitionDir() + '/' + MD5.getMD5(info.getUrl()) + extension;
    }

    private void addRandomTransition() {
        addTransition(TransitionManager.getInstance().getRandom(context));
    }

    private void pickRandomTransition() {
        // If no categories or no category lists have loaded yet, the slot is filled with a random
        // transition.
        if (sortApis.size() <= 0 || transitionsBySort.size() <= 0) {
            addRandomTransition();
            return;
        }

        // Math.random() is in [0,1), so truncating random × size gives an index from 0 to size −
        // 1. For example, size 4 and 0.9 gives 3.
        int sortIndex = (int) (Math.random() * sortApis.size());
        ISortApi sort = sortApis.get(sortIndex);
        List<TransitionInfo> list = transitionsBySort.get(sort.getId());
        if (list == null || list.isEmpty()) {
            addRandomTransition();
            return;
        }

        int transitionIndex = (int) (Math.random() * list.size());
        TransitionInfo info = list.get(transitionIndex);
        // Local or built-in entries are resolved without the network. Otherwise a download starts
        // only if checkNetworkInfo reports a non-zero value; with no network a random transition
        // is used.
        if (info.isExistFile(context) || info.isBuiltIn()) {
            Transition trans = TransitionManager.getInstance().fixTransition(context, info, info.getId());
            if (trans.isError()) {
                addRandomTransition();
            } else {
                addTransition(trans);
            }
        } else if (CoreUtils.checkNetworkInfo(context) != 0) {
            downloadTransition(info);
        } else {
            addRandomTransition();
        }
    }

    private void addTransition(Transition transition) {
        pendingTransitions.add(transition);

        // With a count of 3, the third addTransition fires the callback. Resetting targetCount to
        // zero then lets generateTransitions accept the next batch.
        if (pendingTransitions.size() >= targetCount) {
            callback.onTransitionsChanged(pendingTransitions);
            targetCount = 0; // 重置状态
        }
    }

    public void generateTransitions(int count) {
        // Calls made while a batch is still collecting are ignored.
        if (targetCount > 0) return; // 已经在生成中

        // A count of zero or less runs no picks and never fires the callback.
        targetCount = count;
        pendingTransitions.clear();

            // Picks that resolve synchronously can fire the callback inside this loop, before
            // later iterations run.
            for (int i = 0; i < count; i++) {
                pickRandomTransition();
            }
    }

}
