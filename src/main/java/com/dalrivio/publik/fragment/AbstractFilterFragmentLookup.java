/*
 * Filter picker fragment: a horizontal row of sort tabs, whose first entry with id "0" clears the
 * filter, sits above one list holding the filters of every sort. EffectSortLoader fetches the
 * sorts, then fetches each sort's filters one after another. Each loaded batch becomes a
 * FilterGroup, and a msgUpdateList message on the handler rebuilds filterList from all groups in
 * load order. Picking a filter applies it when its file exists, and otherwise downloads it and
 * applies it when the download finishes. pendingIndex and sortId carry a selection made before the
 * list arrives.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.SortAdapter;
import com.tradplus.ads.CloudEffectDao;
import com.dalrivio.publik.remote.EffectSortLoader;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.ItemClickListener;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.publik.utils.RecyclerUtil;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.DialogToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜
 */

public abstract class AbstractFilterFragmentLookup extends FilterFragmentLookupBase {
    /**
     * Runs the chained loading of sorts and their filters; created in setupSortList.
     */
    private EffectSortLoader sortLoader;

    /**
     * One group per sort whose filters loaded, in the order the loads finished; msgUpdateList
     * concatenates them into filterList. Cleared in onCreateView so a rebuilt view does not repeat
     * groups.
     */
    private ArrayList<FilterGroup> groups = new ArrayList<>();
    /**
     * Sort tabs; whenever loaded sorts are present, index 0 is the "none" entry, so each sort's
     * tab index is one more than its place in the loader's result.
     */
    private ArrayList<ISortApi> sortItems = new ArrayList<>();
    /**
     * Set once no sort remains to load, or none exist; msgUpdateList closes the loading dialog
     * only when it is true.
     */
    private boolean allLoaded = false;
    /**
     * Running downloads keyed by the filter's list position; created on the first download.
     */
    private SparseArray<DownLoadUtils> downloadTasks = null;

    /**
     * Message codes for the handler; as final fields with constant values they can serve as switch
     * labels in createHandler.
     */
    private final int msgShowLoading = 51;
    private final int msgUpdateList = 53;
    private final int msgEnableClick = 54;
    /**
     * Built in onCreateView and set to null in onDestroyView; callbacks test it for null to skip
     * UI work once the view is gone.
     */
    private Handler handler = null;

    public AbstractFilterFragmentLookup() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.filter);
        // Sort endpoint path; setupSortList requests sorts only when both this and baseUrl are
        // non-empty.
        typeUrl = getArguments().getString("param_url");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (groups != null && groups.size() > 0)
            groups.clear();
        // The handler must exist before the loading message below and before setupSortList, which
        // posts to it.
        createHandler();
        if (!goneBottomMenu) {
            // Removing first leaves a single pending loading-dialog request when the view is built
            // again.
            handler.removeMessages(msgShowLoading);
            handler.obtainMessage(msgShowLoading).sendToTarget();
        }

        sortRecyclerView = (RecyclerView) findView(R.id.filter_sort);
        // Stays invisible until the first msgUpdateList fills the list.
        filterLayout.setVisibility(View.INVISIBLE);
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSortList();
    }

    /**
     * Builds the tab row with only the none entry, wires tab clicks, then starts the loader, whose
     * callbacks replace the tabs and load each sort's filters in sequence.
     */
    private void setupSortList(){
        sortLayoutManager = new WrapContentLinearLayoutManager(getContext());
        sortLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        sortRecyclerView.setLayoutManager(sortLayoutManager);
        sortAdapter = new SortAdapter();
        sortRecyclerView.setAdapter(sortAdapter);
        sortItems.clear();

        // Placeholder tab so the row is not empty before the loader answers; the drawable ids are
        // passed as strings.
        sortItems.add(0, new ISortApi("0",
                Integer.toString(R.drawable.vepub_ve_edit_none_p),
                Integer.toString(R.drawable.vepub_ve_edit_none_n)));
        // -1 leaves no tab selected.
        sortAdapter.setItems(sortItems, -1);
        sortAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position, Object id) {
                // A real tab scrolls the filter list to the first filter of its group, found by
                // group id and isStartItem.
                if (position != 0) {
                    for (int i = 0; i < filterList.size(); i++) {
                        WebFilterInfo it = filterList.get(i);
                        if (it.getGroupId().equals(id) && it.isStartItem()) {
                            // Tab syncing is off during the scroll so the scroll does not move the
                            // tab selection back; msgEnableClick turns it on 800 ms later, and
                            // removing the earlier message restarts that delay on quick repeated
                            // taps.
                            syncSortOnScroll = false;

                            RecyclerUtil.scrollToPosition(i, filterLayoutManager, getContext());
                            handler.removeMessages(msgEnableClick);
                            handler.sendEmptyMessageDelayed(msgEnableClick, 800);
                            break;
                        }
                    }
                } else {
                    // The none tab clears the current and last selection, unchecks every filter,
                    // hides the slider row and resets the preview.
                    lastCheckedIndex = -1;
                    currentIndex = -1;
                    filterAdapter.setChecked(-1);
                    sortId = "";
                    applyFilter(-1);
                    findView(R.id.ll_sbar).setVisibility(View.INVISIBLE);
                    if (editorHandler != null) {
                        editorHandler.resetPreview();
                        editorHandler.refreshPreview();
                    }
                }
                onFilterChanged();
            }
        });

        sortLoader = new EffectSortLoader(new EffectSortLoader.SortLoadCallback() {
            // nextIndex is the sortItems index of the next sort to request; loadingIndex is the
            // one in flight, which onFailed removes.
            private int nextIndex;
            private int loadingIndex;

            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                sortItems.clear();
                if (sorts != null && sorts.size() > 0) {
                    sortItems.add(0, new ISortApi("0",
                            Integer.toString(R.drawable.vepub_ve_edit_none_p),
                            Integer.toString(R.drawable.vepub_ve_edit_none_n)));
                    sortItems.addAll(sorts);
                    ISortApi item = sorts.get(0);
                    // Loading starts at tab 1, the first real sort, so nextIndex then points at
                    // tab 2.
                    loadingIndex = 1;
                    sortLoader.loadFilters(item.getId(), item.getName());
                    nextIndex = 2;
                    // findSortIndex gives 0 for no match, so max(1, …) selects the first real sort
                    // rather than the none tab; e.g. an unmatched sortId "" gives max(1, 0) = 1.
                    sortAdapter.setItems(sortItems,
                            Math.max(1, findSortIndex(sortItems, sortId)));
                } else {
                    // With no sorts nothing is left to load, so allLoaded is set and one update
                    // posts to close the dialog and show the list.
                    sortAdapter.setItems(sortItems, 0);
                    allLoaded = true;
                    if (active && handler != null) {
                        handler.obtainMessage(msgUpdateList).sendToTarget();
                    }
                }
            }

            @Override
            public void onSuccess(List items) {

            }

            @Override
            public void onItemsLoaded(List items, String sortName) {
                // A null result adds no group and posts no update, but the chain still moves on.
                if (items != null)
                    addGroup((ArrayList<WebFilterInfo>) items, sortName);
                // Trace with three sorts, four tabs: loads run for tabs 1, 2 and 3; after tab 3
                // nextIndex is 4, equal to the size, so allLoaded is set.
                if (nextIndex < sortItems.size()) {
                    ISortApi itemNext = sortItems.get(nextIndex);
                    loadingIndex = nextIndex;
                    sortLoader.loadFilters(itemNext.getId(), itemNext.getName());
                } else {
                    allLoaded = true;
                }
                nextIndex++;
            }

            @Override
            public void onFailed() {
                // The failed sort's tab is removed from the adapter and from sortItems, so no
                // empty tab remains.
                if (sortAdapter != null
                        && sortAdapter.getItems().size() > loadingIndex && loadingIndex >= 0) {
                    sortAdapter.getItems().remove(loadingIndex);
                    sortAdapter.notifyDataSetChanged();
                }
                if (sortItems.size() > loadingIndex && loadingIndex >= 0) {
                    sortItems.remove(loadingIndex);
                    // Removal shifts later tabs down one, so nextIndex steps back to the freed
                    // slot; e.g. tab 1 fails with nextIndex 2, nextIndex becomes 1, the sort now
                    // in slot 1 loads next, and nextIndex ends at 2.
                    nextIndex--;
                }
                if (nextIndex < sortItems.size()) {
                    ISortApi item = sortItems.get(nextIndex);
                    loadingIndex = nextIndex;
                    sortLoader.loadFilters(item.getId(),
                            item.getName());
                } else {
                    allLoaded = true;
                    // The network toast appears only when no sort entry besides "none" remains.
                    if (sortItems.size() <= 1) {
                        showToastRes(R.string.network_anomaly_txt);
                    }
                }
                nextIndex++;
                // Unlike onItemsLoaded, a failure posts an update itself so the list and dialog
                // reflect the reduced set.
                if (active && handler != null) {
                    handler.obtainMessage(msgUpdateList).sendToTarget();
                }
            }
        }, baseUrl, typeUrl, "filter2");
        // Without both URLs nothing is requested; an update still posts to show the list, and an
        // error toast appears.
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(typeUrl)) {
            sortLoader.loadSorts();
        } else {
            handler.obtainMessage(msgUpdateList).sendToTarget();
            showToastRes(R.string.net_url_error);
        }

        // With the bottom menu hidden no pending selection is kept; otherwise the slider row
        // ll_sbar shows only while a filter is pending.
        if (goneBottomMenu) {
            findView(R.id.rlBottomMenu).setVisibility(View.GONE);
            findView(R.id.ll_sbar).setVisibility(View.INVISIBLE);
            findView(R.id.rl_lookup).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            pendingIndex = -1;
        } else if (currentConfig != null) {
            if (pendingIndex == -1) {
                findView(R.id.ll_sbar).setVisibility(View.INVISIBLE);
            } else {
                findView(R.id.ll_sbar).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear search by id; returns 0, the none tab's index, for no match or an empty list;
     * TextUtils.equals accepts null ids.
     */
    private int findSortIndex(List<ISortApi> sorts, String   sortUid) {
        int size = sorts.size();
        for(int i = 0;i<size;i++){
            if(TextUtils.equals(sortUid, sorts.get(i).getId())){
                return i;
            }
        }
        return 0;
    }

    /**
     * Records a selection made elsewhere; the next msgUpdateList makes pendingIndex current, and
     * the check shows now if the adapter already exists.
     */
    @Override
    public void onFilterPicked(int index, String sortUid) {
        pendingIndex = index;
        sortId = sortUid;
        selectSortById(sortUid);
        if (filterAdapter != null)
            filterAdapter.setChecked(pendingIndex);
        onFilterChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // forceCancelAll runs only if a download was ever started here.
        if (downloadTasks != null) {
            DownLoadUtils.forceCancelAll();
            downloadTasks.clear();
        }
        if (handler != null) {
            handler.removeMessages(msgShowLoading);
            handler.removeMessages(msgUpdateList);
            // With the handler null, loader and download callbacks, which test handler != null,
            // skip their UI work from now on.
            handler = null;
        }
        if (filterAdapter != null) {
            filterAdapter.setListener(null);
            filterAdapter = null;
        }
        rootView = null;
    }

    /**
     * Keeps the sort tab in step with sortId, then applies a filter whose file exists, downloads
     * one that is missing, or clears the filter for a negative position.
     */
    @Override
    public void onFilterChanged(int position) {

        sortAdapter.selectById(sortId);
        if (position >= 0) {
            WebFilterInfo item = filterAdapter.getItem(position);
            // Picking the filter already in effect does nothing.
            if (currentIndex != position && item != null) {
                if (FileUtils.isExist(item.getLocalPath())) {
                    applyFilter(position);
                    currentIndex = position;
                    filterAdapter.setChecked(position);
                    CloudEffectDao.getFilters().markUsed(item.getUrl());
                } else {
                    // Offline, the check goes back to the filter in effect and a toast asks for a
                    // connection.
                    if (CoreUtils.checkNetworkInfo(context) == CoreUtils.UNCONNECTED) {
                        filterAdapter.setChecked(currentIndex);
                        showToast(getString(R.string.please_open_wifi));
                    } else {
                        // Resetting currentIndex lets onFilterChanged(position), called when the
                        // download finishes, see a new index and apply the filter.
                        currentIndex = -1;
                        startDownload(position, item);
                    }
                }
            }
        } else {
            currentIndex = position;
            applyFilter(currentIndex);
            filterAdapter.setChecked(currentIndex);
        }
    }

    /**
     * The file name is the MD5 of the URL, so every download of one URL targets the same file.
     */
    private String cachePath(WebFilterInfo filterItem) {
        return PathManager.getFilterDir() + "/" + MD5.getMD5(filterItem.getUrl());
    }

    /**
     * fxType is the filter's list position; it doubles as the download id, which the callbacks
     * cast back to int to find the item.
     */
    private void startDownload(int fxType, final WebFilterInfo item) {
        if (downloadTasks == null) {
            downloadTasks = new SparseArray<>();
        }
        // A new download starts only when no task is tracked; otherwise the adapter is refreshed
        // and the request is logged and dropped.
        if (downloadTasks.size() <= 0
                && downloadTasks.get(fxType) == null) {
            DownLoadUtils task = new DownLoadUtils(getContext(), fxType, item.getUrl(),
                    cachePath(item));
            task.DownFile(new IDownFileListener() {
                @Override
                public void onProgress(long id, int progress) {
                    if (active && handler != null
                            && filterAdapter != null) {
                        filterAdapter.setLoadingProgress((int) id, progress);
                    }
                }

                @Override
                public void Finished(long id, String filePath) {
                    if (downloadTasks != null)
                        downloadTasks.remove((int) id);
                    if (active && handler != null) {
                        // The item gets its local path and is saved, so the onFilterChanged call
                        // below finds the file and applies it.
                        item.setLocalPath(filePath);
                        CloudEffectDao.getFilters().save(item);
                        if (filterAdapter != null) {
                            filterAdapter.selectPosition((int) id);
                            filterRecyclerView.smoothScrollToPosition((int) id);
                            onFilterChanged((int) id);
                        }
                    }
                }

                @Override
                public void Canceled(long id) {
                    Log.e(fragmentName, "Canceled: xxx" + id);
                    if (downloadTasks != null)
                        downloadTasks.remove((int) id);
                    if (active && handler != null
                            && filterAdapter != null) {
                        // The check returns to the filter still in effect, without a loading
                        // indicator.
                        filterAdapter.selectWithoutLoading(currentIndex);
                    }
                }
            });
            // The task is tracked, and its loading indicator started, only while the fragment is
            // active with a handler.
            if (active && handler != null) {
                downloadTasks.put(fxType, task);
                if (filterAdapter != null)
                    filterAdapter.startLoading(fxType);
            }
        } else {
            filterAdapter.notifyDataSetChanged();
            Log.e(fragmentName,
                    "download " + item.getUrl() + "  is " + "mDownloading");
        }
    }

    /**
     * Adds one sort's filters as a group and posts a list update while active.
     */
    private void addGroup(ArrayList<WebFilterInfo> group, String menuTexts) {
        FilterGroup newGroup = new FilterGroup(group);
        groups.add(newGroup);
        if (active && handler != null)
            handler.obtainMessage(msgUpdateList).sendToTarget();
    }

    private void createHandler() {
        // Handler(Callback) without a Looper binds to the calling thread's looper, the main thread
        // here since onCreateView calls it; returning false lets the default Handler.handleMessage
        // run, which does nothing.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case msgShowLoading:
                        DialogToastHelper.showLoadingDialogRes(context, R.string.isloading);
                        break;
                    case msgEnableClick:
                        syncSortOnScroll = true;
                        break;
                    case msgUpdateList:
                        // Intermediate updates leave the dialog up; only the one after the last
                        // load closes it.
                        if (allLoaded) {
                            DialogToastHelper.dismissDialog();
                        }
                        filterLayout.setVisibility(
                                View.VISIBLE);
                        // filterList is rebuilt from scratch each time, so list positions follow
                        // group load order.
                        ArrayList<WebFilterInfo> allItem = new ArrayList<>();
                        for (int i = 0; i < groups.size(); i++) {
                            allItem.addAll(groups.get(i).items);
                        }
                        filterList = allItem;
                        // A pending selection becomes current as soon as the list shows.
                        currentIndex = pendingIndex;
                        filterAdapter.setItems(allItem, pendingIndex);
                        // A far selection scrolls three positions past it, e.g. pendingIndex 7
                        // scrolls to 10; below 5 the list goes to the top.
                        if (pendingIndex >= 5) {
                            RecyclerUtil.scrollToPosition(pendingIndex + 3, filterLayoutManager,
                                    getContext(), false);
                        } else {
                            RecyclerUtil.scrollToPosition(0, filterLayoutManager, getContext(),
                                    false);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Takes effect at once if the view exists; otherwise setupSortList applies the same changes
     * when the view is built.
     */
    public void hideMenu() {
        goneBottomMenu = true;
        if (rootView != null) {
            findView(R.id.rlBottomMenu).setVisibility(View.GONE);
            findView(R.id.ll_sbar).setVisibility(View.INVISIBLE);
            pendingIndex = -1;
            findView(R.id.rl_lookup).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }

    /**
     * One sort's filters, in the order the loader returned them.
     */
    static class FilterGroup {
        ArrayList<WebFilterInfo> items;

        public FilterGroup(ArrayList<WebFilterInfo> items) {
            this.items = items;
        }
    }
}
