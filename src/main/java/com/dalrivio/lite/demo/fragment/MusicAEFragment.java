/*
 * Shows music template categories in one list and the chosen category's templates in a second
 * list, downloads a template the first time it is picked, and hands the parsed template to the
 * host editor. onCreateView builds a SortModel whose sort list starts a TemplateGroupModel load.
 * Loaded groups go into groupCache, and each finished download writes its parsed template back
 * into that cache by position. Background callbacks reach the main thread through uiHandler
 * messages, and the template and download callbacks check attached and a non-null uiHandler before
 * posting. setPendingTemplate has to run before the sorts arrive for its template to be prepended
 * to the first group.
 */
package com.dalrivio.lite.demo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.TransitionDao;
import com.tradplus.ads.TemplateGroupModel;
import com.dalrivio.camera.model.SortModel;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.dalrivio.lite.R;
import com.dalrivio.lite.EditorHost;
import com.dalrivio.lite.adapter.MusicAEAdapter;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.ItemClickListener;
import com.dalrivio.publik.listener.ValueListener;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.AETemplateInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.publik.utils.AETemplateUtils;
import com.dalrivio.publik.utils.DialogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MusicAEFragment extends BaseFragment {
    private Context context;
    private EditorHost host;
    private RecyclerView sortRecyclerView;
    private SortAdapter sortAdapter;
    private RecyclerView templateRecyclerView;
    private MusicAEAdapter templateAdapter;
    private TemplateGroupModel templateLoader;
    private SortModel sortLoader;
    /**
     * Template supplied through setPendingTemplate. When set, it is flagged as a start item,
     * prepended to the first group, and also cached on its own under group "0".
     */
    private AETemplateInfo pendingTemplate = null;
    /**
     * Id of the first loaded category, recorded in onSortsLoaded so that onGroupLoaded can tell
     * which group receives pendingTemplate.
     */
    private String firstGroupId;
    private int selectedSortIndex = -2;
    private CustomLoadingView loadingView;
    private ArrayList<ISortApi> sortItems = new ArrayList<>();
    /**
     * Template lists keyed by category id. selectTemplate indexes into these lists by adapter
     * position, so a list's order has to match the rows the adapter shows.
     */
    private HashMap<String, AETemplateGroup> groupCache = new HashMap<>();
    /**
     * Percent done per template URL for downloads in flight. The same map is handed to
     * MusicAEAdapter, and a key being present blocks a second download of that URL.
     */
    private HashMap<String, Integer> downloadProgress = new HashMap<>();
    /**
     * Message codes dispatched in handleMessage; they only need to differ from one another.
     */
    private final int msgLoaded = 53;
    private final int msgLoadFailed = 54;
    private final int msgProgress = 55;
    private final int msgDownloaded = 56;
    private final int msgCanceled = -58;
    private Handler uiHandler = null;
    /**
     * Category whose templates are on screen; a finished download refreshes the list only when its
     * group equals this.
     */
    private String currentGroupId;
    /**
     * Last template picked, or the pending one. showTemplates and msgLoaded use it to restore the
     * checked row.
     */
    private AETemplateInfo selectedTemplate;
    private String tplCategory;
    private String tplSource;
    /**
     * Whether the panel is attached to its host: download and load callbacks that arrive after it
     * left post nothing.
     */
    private boolean attached = false;

    /**
     * Created in onCreateView, so its messages run on the main thread and can touch views.
     */
    private void initHandler() {
        uiHandler = new Handler(this::handleMessage);
    }

    /**
     * With this constructor tplSource and tplCategory stay null, so onCreateView shows the URL
     * error instead of loading.
     */
    public MusicAEFragment() {
    }

    @SuppressLint("ValidFragment")
    public MusicAEFragment(String source, String category) {
        // A null or empty argument becomes empty, and a whitespace-only one trims to empty; either
        // makes onCreateView skip loading.
        this.tplCategory = TextUtils.isEmpty(category) ? "" : category.trim();
        this.tplSource = (!TextUtils.isEmpty(source) ? "" + source.trim() : "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity has to implement EditorHost, or this cast fails.
        host = (EditorHost) context;
        attached = true;
    }

    @Override
    public void onDetach() {
        attached = false;
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with release() in onDestroy.
        TransitionDao.getInstance().init(getContext());
        tag = "MusicAEFragment";
        templateLoader = new TemplateGroupModel(getContext(), new TemplateGroupModel.GroupCallback<AETemplateInfo>() {
            @Override
            @Deprecated
            public void onSuccess(List<AETemplateInfo> templateInfos) {

            }

            @Override
            public void onGroupLoaded(String groupId, List<AETemplateInfo> templates) {
                // Only the first category's list gains pendingTemplate, inserted at index 0 of the
                // list passed in.
                if (TextUtils.equals(firstGroupId, groupId) && !TextUtils.isEmpty(firstGroupId) &&
                        null != pendingTemplate) {
                    pendingTemplate.setGroupId(firstGroupId);
                    pendingTemplate.setStartItem(true);
                    templates.add(0, pendingTemplate);
                }
                // Caching and display happen whether or not the panel is attached, so
                // onSortSelected can later reuse the list without reloading.
                groupCache.put(groupId, new AETemplateGroup(templates));
                showTemplates(templates);
                if (attached && null != uiHandler) {
                    uiHandler.obtainMessage(msgLoaded).sendToTarget();
                }
            }

            @Override
            public void onFailed() {
                // A failed group load also posts msgLoaded, so the loading view is hidden either
                // way.
                if (attached && null != uiHandler) {
                    uiHandler.obtainMessage(msgLoaded).sendToTarget();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        initHandler();
        rootView = inflater.inflate(R.layout.velite_fragment_music_ae_layout, container, false);
        loadingView = $(R.id.loading);
        $(R.id.rlBottomMenu).setVisibility(View.GONE);
        sortLoader = new SortModel(
                new SortModel.SortCallback() {
                    @Override
                    public void onSuccess(List sortApis) {

                    }

                    @Override
                    public void onSortsLoaded(ArrayList<ISortApi> sortApis) {
                        // Index 0 is always a synthetic "none" entry with id "0"; onSortSelected
                        // treats position 0 as clearing the template.
                        sortItems.clear();
                        sortItems.add(0, new ISortApi("0",
                                Integer.toString(R.drawable.vepub_ve_edit_none_p),
                                Integer.toString(R.drawable.vepub_ve_edit_none_n)));
                        if (null != sortApis && sortApis.size() > 0) {
                            sortItems.addAll(sortApis);
                            // The first real category's templates load through templateLoader, and
                            // each remaining category goes through sortLoader.loadTemplates.
                            String groupId = sortApis.get(0).getId();
                            firstGroupId = groupId;
                            templateLoader.loadGroup(tplCategory, groupId);
                            int size = sortApis.size();
                            for (int j = 1; j < size; j++) {
                                ISortApi sortApi = sortApis.get(j);
                                sortLoader.loadTemplates(sortApi.getId(), "mvae2");
                            }
                        }
                        // Selects the first real category when any arrived, else the "none" entry.
                        // For example, with three categories the list holds four items and index 1
                        // is selected.
                        sortAdapter.updateData(sortItems, (sortItems.size() > 1) ? 1 : 0);
                        currentGroupId = sortItems.get((sortItems.size() > 1) ? 1 : 0).getId();
                        // The pending template is also cached alone under the "none" id "0". That
                        // posts msgLoaded carrying the id, so handleMessage restores the
                        // selection.
                        if (null != pendingTemplate) {
                            cacheEmptyGroup("0");
                        }
                    }

                    @Override
                    public void onItemsLoaded(List list, String nextToken) {

                    }

                    @Override
                    public void onFailed() {
                        // A failed category load shows the HTTP error through msgLoadFailed.
                        if (null != uiHandler) {
                            uiHandler.obtainMessage(msgLoadFailed).sendToTarget();
                        }
                    }
                }, tplSource, tplCategory, "mvae2");
        sortRecyclerView = $(R.id.rv_ae_sort);
        // The adapters are built after the SortModel but before loadSorts below, because the
        // callback above writes into sortAdapter.
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.reset();
        sortAdapter.setOnItemClickListener((ItemClickListener<String>) (value, id) -> onSortSelected(value, id));
        templateRecyclerView = $(R.id.rv_ae);
        templateRecyclerView.setVisibility(View.VISIBLE);
        // The adapter reads download percents straight from downloadProgress through this
        // supplier.
        templateAdapter = new MusicAEAdapter(getContext(), () -> getDownloadProgress(), Glide.with(this));
        templateRecyclerView.setAdapter(templateAdapter);
        templateAdapter.setListener((ValueListener<AETemplateInfo>) (value, id) -> {
            onTemplateSelected(value, id);
        });
        // Loading starts only when both a source and a category are set; otherwise the error stays
        // shown.
        if (TextUtils.isEmpty(tplSource) ||
                TextUtils.isEmpty(tplCategory)) {
            loadingView.loadError(getString(R.string.vepub_url_null));
        } else {
            sortLoader.loadSorts();
        }
        sortAdapter.setShowSelection(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding group loads and drops the handler, so late callbacks find uiHandler
        // null and post nothing.
        if (null != templateLoader) {
            templateLoader.cancel();
        }
        if (null != sortItems) {
            sortItems.clear();
        }
        uiHandler = null;
        TransitionDao.getInstance().release();
        if (groupCache != null) {
            groupCache.clear();
        }
    }

    /**
     * Position 0 is the "none" entry: it clears the host's template and the checked row and hides
     * the sort highlight. Any other position shows the category from groupCache, or loads it so
     * that onGroupLoaded calls showTemplates.
     */
    private void onSortSelected(int pos, String id) {
        if (pos > 0) {
            currentGroupId = id;
        }
        this.selectedSortIndex = pos;
        if (selectedSortIndex <= 0) {
            host.setCurrentTemplate(null);
            templateAdapter.clearChecked();
            sortAdapter.setShowSelection(false);
            return;
        }
        // The id is re-read from sortItems by position, replacing the one passed in.
        id = sortItems.get(selectedSortIndex).getId();
        if (groupCache.containsKey(id)) {
            showTemplates(groupCache.get(id).templates);
        } else {
            templateLoader.loadGroup(tplCategory, id);
        }
    }

    private HashMap getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * When "none" is selected, picking a template first re-highlights currentGroupId. Then the
     * sort item whose id equals the template's group id is highlighted.
     */
    private void onTemplateSelected(int pos, AETemplateInfo id) {
        if (0 == selectedSortIndex) {
            sortAdapter.selectItemById(currentGroupId);
        }
        selectTemplate(id.getGroupId(), pos);
        for (int i = 0; i < sortAdapter.getItems().size(); i++) {
            if (id.getGroupId().equals(sortAdapter.getItems().get(i).getId())) {
                sortAdapter.selectPosition(i);
            }
        }
    }

    /**
     * Caches a list holding only pendingTemplate (or nothing) under groupId, then posts msgLoaded
     * with groupId as obj. That non-null obj is what makes handleMessage rebuild the list across
     * all groups.
     */
    private void cacheEmptyGroup(String groupId) {
        List<AETemplateInfo> templates = new ArrayList<>();
        if (pendingTemplate != null) {
            pendingTemplate.setGroupId(groupId);
            pendingTemplate.setStartItem(true);
            templates.add(pendingTemplate);
        }
        groupCache.put(groupId, new AETemplateGroup(templates));
        if (attached && null != uiHandler) {
            uiHandler.obtainMessage(msgLoaded, groupId).sendToTarget();
        }
    }

    /**
     * Returns null for an empty id or an id not yet cached.
     */
    private AETemplateGroup getGroup(String sortId) {
        if (!TextUtils.isEmpty(sortId)) {
            return groupCache.containsKey(sortId) ? groupCache.get(sortId) : null;
        }
        return null;
    }

    /**
     * gourpid has to be cached already. A template with a data path goes to the host only when the
     * adapter's pendingPosition equals pos. Without a path it is downloaded, unless
     * checkNetworkInfo returns 0, in which case the row is selected and a Wi-Fi toast is shown. A
     * negative pos clears the host template and selects row 0.
     */
    private void selectTemplate(String gourpid, int pos) {
        if (pos >= 0) {
            AETemplateInfo info = getGroup(gourpid).templates.get(pos);
            if (null != info) {
                if (!TextUtils.isEmpty(info.getDataPath())) {
                    if (templateAdapter.pendingPosition == pos) {
                        host.setCurrentTemplate(info);
                    }
                } else {
                    int networkInfo = CoreUtils.checkNetworkInfo(context);
                    if (networkInfo == 0) {
                        templateAdapter.selectPosition(pos);
                        showToastRes(R.string.veliteuisdk_please_open_wifi);
                    } else {
                        downloadTemplate(gourpid, pos, info);
                        templateAdapter.selectPosition(pos);
                    }
                }
                selectedTemplate = info;
                sortAdapter.setShowSelection(true);

            }
        } else {
            host.setCurrentTemplate(null);
            templateAdapter.selectPosition(0);
        }
    }


    /**
     * Checks the row whose id matches selectedTemplate, or none (-1) when there is no selection or
     * no match.
     */
    private void showTemplates(List<AETemplateInfo> templates) {
        if (null == selectedTemplate) {
            templateAdapter.setTemplates(templates, -1);
        } else {
            boolean find = false;
            for (int index = 0; index < templates.size(); index++) {
                if (templates.get(index).getId() == selectedTemplate.getId()) {
                    templateAdapter.setTemplates(templates, index);
                    find = true;
                    break;
                }
            }
            if (!find) {
                templateAdapter.setTemplates(templates, -1);
            }
        }
    }

    /**
     * Downloads to the path from templateLoader.getLocalPath(url), using the URL's hashCode as the task id.
     * The call is a no-op while that URL is already in downloadProgress.
     */
    private void downloadTemplate(final String groupId, final int position, final AETemplateInfo info) {
        // The URL is both the map key and the task id source. Once the task starts, the key is
        // seeded with 1 so that a repeated tap only logs.
        final String url = info.getUrl();
        if (!downloadProgress.containsKey(url)) {
            DownLoadUtils loadUtils = new DownLoadUtils(getContext(), url.hashCode(), url, templateLoader.getLocalPath(url));
            loadUtils.DownFile(new IDownFileListener() {
                @Override
                public void onProgress(long taskId, int percent) {
                    // Progress is recorded, and the row updated, only while attached with a live
                    // handler.
                    if (attached && null != uiHandler) {
                        downloadProgress.put(url, percent);
                        templateAdapter.updateSelectionAt(position, percent);
                    }
                }

                @Override
                public void Finished(long taskId, String localPath) {
                    LogUtil.i(tag, "Finished : " + localPath);
                    if (attached && null != uiHandler) {
                        downloadProgress.remove(url);
                        try {
                            // The parsed template takes the list entry's url, icon, name and group
                            // and replaces that entry at the same position. This keeps the cached
                            // list aligned with the adapter rows.
                            AETemplateInfo templateInfo = AETemplateUtils.parseAE(localPath);
                            if (templateInfo != null) {
                                templateInfo.setUrl(info.getUrl());
                                templateInfo.setIconPath(info.getIconPath());
                                templateInfo.setName(info.getName());
                                templateInfo.setGroupId(groupId);
                                AETemplateGroup group = getGroup(groupId);
                                if (null != group) {
                                    group.templates.set(position, templateInfo);
                                    // The list is refreshed only if this group is still on screen;
                                    // otherwise just the cached entry changes, for later display.
                                    if (TextUtils.equals(currentGroupId, groupId)) {
                                        uiHandler.obtainMessage(msgDownloaded, position, 0, groupId)
                                                .sendToTarget();
                                    }
                                }
                            } else {
                                Log.w(tag, "Finished: " + localPath);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is reported through msgCanceled, the same as a
                            // cancelled download.
                            uiHandler.obtainMessage(msgCanceled, position, 0, url).sendToTarget();
                        } catch (IOException e) {
                            e.printStackTrace();
                            uiHandler.obtainMessage(msgCanceled, position, 0, url).sendToTarget();
                        }
                    }
                }

                @Override
                public void Canceled(long taskId) {
                    Log.e(tag, "Canceled: " + taskId);
                    if (attached && null != uiHandler) {
                        downloadProgress.remove(url);
                        uiHandler.obtainMessage(msgCanceled, position, 0, url).sendToTarget();
                    }
                }
            });
            // Seeding the URL at 1 marks the row as downloading, and msgProgress redraws it before
            // the first real progress arrives.
            if (attached && null != uiHandler) {
                downloadProgress.put(url, 1);
                uiHandler.obtainMessage(msgProgress, position, 0, url).sendToTarget();
            }
        } else {
            Log.e(tag, "download " + url + "  is mDownloading");
        }
    }

    /**
     * Returning false lets the Handler's own handleMessage run as well; that method is not
     * overridden here.
     */
    private boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case msgLoaded:// 加载完成
                DialogUtils.dismiss();
                // Only msgLoaded from cacheEmptyGroup carries an obj. With a selection, all cached
                // groups are then concatenated and the first template whose name matches is
                // checked. HashMap iteration order is unspecified, so the combined order is too.
                if (msg.obj != null) {
                    if (null != selectedTemplate) {
                        int selectedIndex = -1;
                        List<AETemplateInfo> templates = new ArrayList<>();
                        for (Map.Entry<String, AETemplateGroup> entry : groupCache
                                .entrySet()) {
                            templates.addAll(entry.getValue().templates);
                        }
                        for (int i = 0; i < templates.size(); i++) {
                            if (templates.get(i).getName().equals(selectedTemplate.getName())) {
                                selectedIndex = i;
                                break;
                            }
                        }
                        templateAdapter.setTemplates(templates, selectedIndex);
                    }
                }
                // Every msgLoaded reveals the template panel and hides the loading view.
                $(R.id.ll_ae).setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
            case msgLoadFailed:
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(getString(R.string.load_http_failed));
                break;
            case msgProgress:
                int position = msg.arg1;
                templateAdapter.refreshSelection(position);
                break;
            case msgDownloaded:
                position = msg.arg1;
                String pendingGroup = (String) msg.obj;
                // Reloads the updated group with the downloaded row checked, then calls
                // selectTemplate again, which now finds a data path.
                templateAdapter.setTemplates(getGroup(pendingGroup).templates, position);
                templateAdapter.clearDownloadPending(position);
                selectTemplate(pendingGroup, position);
                break;
            case msgCanceled:
                position = msg.arg1;
                templateAdapter.setSelectedPosition(position);
                break;
        }
        return false;
    }


    /**
     * Only affects the lists if called before the category list arrives, since onSortsLoaded and
     * onGroupLoaded read pendingTemplate then.
     */
    public void setPendingTemplate(final AETemplateInfo info) {
        pendingTemplate = info;
        selectedTemplate = info;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != this.templateLoader) {
            this.templateLoader.cancel();
        }
        if (downloadProgress != null) {
            // Downloads are cancelled and their percents dropped, so a new view starts with no row
            // in progress.
            DownLoadUtils.forceCancelAll();
            downloadProgress.clear();
        }
        if (null != uiHandler) {
            uiHandler.removeMessages(msgLoaded);
            uiHandler.removeMessages(msgProgress);
            uiHandler.removeMessages(msgDownloaded);
            uiHandler.removeMessages(msgCanceled);
            // removeCallbacksAndMessages(null) clears every pending message. The handler is then
            // nulled so that callbacks still running post nothing.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        groupCache.clear();
    }

    /**
     * Holds a category's template list by reference, so the download path's set() edits the cached
     * list directly.
     */
    static class AETemplateGroup {
        public AETemplateGroup(List<AETemplateInfo> list) {
            templates = list;
        }

        List<AETemplateInfo> templates;

        @Override
        public String toString() {
            return "IGroup{" +
                    ", mAETemplateInfoList=" + templates.size() +
                    '}';
        }
    }
}
