/*
 * Shows a strip of category tabs above a strip of lookup filters, downloads a filter's file the
 * first time it is picked, and passes the chosen config and its strength to the host activity
 * through CameraFilterListener. loadSorts fetches the categories through SortModel, and the view
 * model gathers each category's list into its filter cache. When the view model's finished flag
 * fires, onFilterListReady joins those lists in tab order into filterItems. A tap runs
 * selectFilter and then selectIndex, which either applies a file that is already stored through
 * applyConfigAt or starts downloadFilter, whose Finished callback calls selectIndex again.
 * Strength changes are debounced through the main-thread handler, and scrollSyncEnabled stays
 * false for 800 ms after a jump made in code.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tradplus.ads.CameraFilterListener;
import com.tradplus.ads.LookupFilterFactory;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.FilterLookupAdapter;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.model.WebFilterInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.publik.ui.ParallaxRecyclerView;
import com.dalrivio.camera.utils.CloudApi;
import com.dalrivio.camera.utils.StoragePathUtils;
import com.dalrivio.camera.viewmodel.FilterListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 资源请求和显示
 */
public class FilterFragmentLookup extends BaseFragment {
    /**
     * Position whose filter is actually applied and checked in the adapter, or -1 for none; it is
     * reset to -1 when a download starts, so the finished download is not stopped by the
     * appliedIndex == index guard in selectIndex.
     */
    private int appliedIndex = -1;
    /**
     * Last position picked by the user and reported to onFilterChanged; it can differ from
     * appliedIndex while that filter is still downloading.
     */
    private int selectedIndex = -1;
    /**
     * Position reported with currentConfig when msgApplyValue reapplies it; it is forced to 0 when
     * the adapter had no item at the picked position.
     */
    private int configIndex = -1;
    /**
     * Flat list of every category's filters in tab order; showFilters replaces the reference
     * rather than filling it.
     */
    private ArrayList<WebFilterInfo> filterItems = new ArrayList<>();
    private RecyclerView filterRecycler;
    private ImageView diffButton;
    private FilterLookupAdapter filterAdapter;
    private CameraFilterListener filterEngine;
    private ExtSeekBar2 strengthSeekBar;
    private TextView strengthText;
    /**
     * Config last sent to filterEngine; it is null before any pick, or when the factory returned
     * nothing, and releasing the diff button resends it.
     */
    private VisualFilterConfig currentConfig = null;
    private String appDataUrl;
    private ImageView noneButton;
    private String typeUrl;
    /**
     * Strength as a fraction, progress / max; for example, progress 45 of 100 gives 0.45.
     */
    private float strength = 1;
    /**
     * While false, scrolling the filter list does not move the tab highlight, so a jump made in
     * code is not undone by the scroll events it causes.
     */
    private boolean scrollSyncEnabled = true;
    private RecyclerView sortRecycler;
    private SortAdapter sortAdapter;
    private SortModel sortLoader;
    /**
     * Group id of the selected filter's category; clearSelection sets it to "".
     */
    private String selectedId;
    private FilterListViewModel viewModel;

    /**
     * Click handler for the filter adapter; it stores the group id first so that selectIndex and
     * selectSortById highlight the matching tab.
     */
    private void selectFilter(int position, WebFilterInfo item) {
        selectedId = item.getGroupId();
        // Stored before selectIndex runs, so the position reaches filterEngine.onFilterChanged even while the
        // filter is still downloading.
        selectedIndex = position; // 先记录，无论是否已下载完成，都将position传给sdk使用
        selectIndex(position);
        setControlsEnabled(position >= 0);
        selectSortById(item.getGroupId());
    }

    /**
     * Tab click handler: it scrolls the tabs, then aligns the first item of that group
     * (isStartItem) to the left edge and blocks scroll sync for 800 ms; with no matching item,
     * only the tab strip moves.
     */
    private void scrollToFilterById(int position, Object id) {
        sortRecycler.smoothScrollToPosition(position);
        for (int i = 0; i < filterItems.size(); i++) {
            WebFilterInfo info = filterItems.get(i);
            if (info.getGroupId().equals(id) && info.isStartItem()) {
                scrollSyncEnabled = false;
                mManager.scrollToPositionWithOffset(i, 0);
                mManager.setStackFromEnd(true);
                handler.removeMessages(msgUnlockScroll);
                handler.sendEmptyMessageDelayed(msgUnlockScroll, 800);
                break;
            }
        }
    }

    private void applyProgress(int progress) {
        strengthSeekBar.setProgress(progress);
    }

    /**
     * Pressing shows the unfiltered picture; releasing or cancelling resends currentConfig.
     * Returning true consumes the gesture, so the matching UP or CANCEL is delivered here.
     */
    private boolean onDiffTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 滤镜原片
            createNoneConfig();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (currentConfig != null) {
                filterEngine.onFilterChanged(currentConfig, selectedIndex, selectedId);
            }
        }


        return true;
    }

    /**
     * Runs when the view model reports that loading is finished; a null or false value does
     * nothing.
     */
    private void onFilterListReady(Boolean it) {
        if (it != null && it) {
            int sorts = viewModel.getSortList().size();
            ArrayList<WebFilterInfo> all = new ArrayList<>();
            for (int i = 0; i < sorts; i++) {
                ISortApi sort = viewModel.getSortList().get(i);
                ArrayList<WebFilterInfo> cache = viewModel.getFilterCache().get(sort.getId());
                // Categories with no cached list, or an empty one, are skipped, so the joined list
                // keeps tab order without gaps.
                if (cache != null && cache.size() > 0) {
                    all.addAll(cache);
                }
            }
            showFilters(all);

            //滚动到当前分类的第一个滤镜
            for (int i = 0; i < filterItems.size(); i++) {
                WebFilterInfo info = filterItems.get(i);

                if (info.getGroupId().equals(sortAdapter.getSelectedId()) && info.isStartItem()) {
                    mManager.scrollToPositionWithOffset(i, 0);
                    mManager.setStackFromEnd(true);
                    handler.removeMessages(msgUnlockScroll);
                    handler.sendEmptyMessageDelayed(msgUnlockScroll, 800);

                    break;
                }
            }
        }
    }

    private void onSortNoneClick(View view) {
        clearSelection();
    }

    public static FilterFragmentLookup newInstance() {
        FilterFragmentLookup fragment = new FilterFragmentLookup();
        Bundle arg = new Bundle();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Gives each item its derived local path so that selectIndex can test whether the file exists.
     * If no download is running for selectedIndex, that position counts as applied; with
     * selectedIndex -1 the lookup returns null and appliedIndex becomes -1.
     */
    private void showFilters(ArrayList<WebFilterInfo> filters) {
        for (WebFilterInfo item : filters) {
            item.setLocalPath(getLocalFilePath(item));
        }
        this.filterItems = filters;
        if (downloaders == null || downloaders.get(selectedIndex) == null) {
            appliedIndex = selectedIndex;
        }
        filterAdapter.setItems(filterItems, selectedIndex);
    }

    /**
     * Used by the none button: it unchecks every filter, empties the group id, sends the none
     * config and disables the strength controls.
     */
    private void clearSelection() {
        appliedIndex = -1;
        filterAdapter.setCheckedPosition(-1);
        selectedId = "";
        applyConfigAt(-1); // 关闭特效
        setControlsEnabled(false);
    }

    /**
     * Builds a config with value 0 and sends it with index -1 and id "0" without touching
     * currentConfig, so the diff button can restore the previous filter afterwards.
     */
    private VisualFilterConfig createNoneConfig() {
        VisualFilterConfig config = new VisualFilterConfig(0);
        filterEngine.onFilterChanged(config, -1, "0");
        return config;
    }

    /**
     * The controls are null-checked because this can run before they are bound; INVISIBLE hides
     * the strength row and keeps its space in the layout.
     */
    private void setControlsEnabled(boolean enabled) {
        if (strengthSeekBar != null) {
            strengthSeekBar.setEnabled(enabled);
        }
        if (diffButton != null) {
            diffButton.setEnabled(enabled);
        }
        if (noneButton != null) {
            noneButton.setEnabled(enabled);
        }
        $(R.id.ll_sbar).setVisibility(enabled?View.VISIBLE:View.INVISIBLE);
    }

    /**
     * 应用滤镜。小于0：取消滤镜；否则应用列表中指定位置的滤镜
     *
     * @param index 列表位置
     */
    private void applyConfigAt(int index) {
        // Both indices are updated before branching, so a later msgApplyValue reports the same
        // position as this call.
        selectedIndex = index;
        configIndex = index;
        if (index >= 0) {
            WebFilterInfo item = filterAdapter.getItem(index);
            if (item != null) {
                currentConfig = LookupFilterFactory.create(item);
                // When LookupFilterFactory.create returns null, currentConfig becomes null and msgApplyValue then skips
                // filterEngine.onFilterChanged.
                if (currentConfig != null) {
                    currentConfig.setDefaultValue(strength);
                    filterEngine.onFilterChanged(currentConfig, selectedIndex, selectedId);
                    // Keeps the recorder at the same strength as the preview.
                    RecorderCore.setFilterValue(strength);
                }
            } else {
                // 无对应滤镜项，使用默认配置
                configIndex = 0;
                currentConfig = new VisualFilterConfig(0);
                filterEngine.onFilterChanged(currentConfig, 0, selectedId);
            }
        } else {
            // 取消滤镜
            currentConfig = createNoneConfig();
        }
    }

    /**
     * Binds the views, creates both horizontal lists and their adapters, and links the filter
     * scroll position, tab clicks, seek bar and diff button to the state above.
     */
    private void initView() {
        sortRecycler = $(R.id.filter_sort);
        filterRecycler = $(R.id.recyclerViewFilter);
        strengthSeekBar = $(R.id.sbarStrength);
        strengthText = $(R.id.seekbatText);
        diffButton = $(R.id.diff);


        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, true));

        sortAdapter = new SortAdapter(getContext(), Glide.with(this));

        sortRecycler.setAdapter(sortAdapter);

        mManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(mManager);
        filterAdapter = new FilterLookupAdapter(getContext(), Glide.with(this));
        filterRecycler.setAdapter(filterAdapter);
        filterAdapter.setEnableRepeatClick(true);
        filterAdapter.setOnItemClickListener(this::selectFilter);

        ((ParallaxRecyclerView) filterRecycler).setListener(new ParallaxRecyclerView.ParallaxScrollListener() {
            @Override
            public void onScrolled(int firstIndex) {
                if (scrollSyncEnabled) {
                    // Turns the first visible filter into its group and highlights and scrolls to
                    // the tab with that id.
                    String groupId = filterItems.get(firstIndex).getGroupId();
                    for (int i = 0; i < sortAdapter.getItems().size(); i++) {
                        String id = sortAdapter.getItems().get(i).getId();
                        if (TextUtils.equals(groupId, id)) {
                            sortAdapter.selectPosition(i);
                            sortRecycler.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollEnd() {

            }


        });

        // The tab strip starts empty with nothing selected until loadSorts delivers the
        // categories.
        sortAdapter.updateData(new ArrayList<>(), -1);

        sortAdapter.setOnItemClickListener((position, id) -> scrollToFilterById(position, id));

        //滤镜强度
        strengthSeekBar.setMinValue(0);
        strengthSeekBar.setMax(100);

        final int progress;

        // The initial progress comes from currentConfig, for example 0.6 × 100 = 60; when there is
        // no config the value is NaN and falls back to the maximum.
        float value = currentConfig != null ? currentConfig.getDefaultValue() : Float.NaN;
        if (Float.isNaN(value)) {
            //default strength is 100%
            progress = strengthSeekBar.getMax();
        } else {
            progress = (int) (value * strengthSeekBar.getMax());
        }
        // The progress is set once after the seek bar is posted and again through msgSetProgress
        // 300 ms later.
        strengthSeekBar.post(() -> applyProgress(progress));

        Message message = new Message();
        message.what = msgSetProgress;
        message.obj = progress;
        handler.sendMessageDelayed(message, 300);

        strengthText.setText(String.format(Locale.getDefault(), "%d", progress));

        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress at the last immediate apply, used to decide whether a change is large
            // enough to skip the debounce.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags change the strength; the progress values set in code are
                    // ignored here.
                    strength = progress / (strengthSeekBar.getMax() + 0f);
                    strengthText.setText(progress + "");
                    handler.removeMessages(msgApplyValue);
                    // Any pending apply is dropped first. A jump of more than 8 (for example 30 to
                    // 45) is applied at once, while a smaller one (30 to 35) waits 100 ms and is
                    // replaced by any further change.
                    if (Math.abs(lastProgress - progress) > 8) {
                        handler.sendEmptyMessage(msgApplyValue);
                        lastProgress = progress;
                    } else {
                        handler.sendEmptyMessageDelayed(msgApplyValue, 100);
                    }
                    // The strength value alone goes out on every change, apart from the debounced
                    // full reapply of the config.
                    filterEngine.onFilterStrengthChanged(progress * 1.0f / strengthSeekBar.getMax());
                    RecorderCore.setFilterValue(progress * 1.0f / strengthSeekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the finger lifts, the pending apply is sent at once, so the final position
                // is never left waiting on the debounce.
                handler.removeMessages(msgApplyValue);
                handler.sendEmptyMessage(msgApplyValue);
            }
        });

        // 按住对比原片
        diffButton.setOnTouchListener((view, event) -> {
            return onDiffTouch(view, event);
        });

        // The strength controls work only when a filter is selected.
        setControlsEnabled(selectedIndex >= 0); //有选中滤镜时才可调节
    }

    /**
     * Downloads in progress, keyed by list position; created on the first download, and a position
     * that is present is still downloading.
     */
    private SparseArray<DownLoadUtils> downloaders = null;

    private final int msgApplyValue = 601;
    private final int msgSetProgress = 602;

    /**
     * Runs on the main thread, so messages from the seek bar and the scroll code update views and
     * config in the order they were sent.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgApplyValue:
                    // Sets the new strength on the config and sends it again, so the engine
                    // rebuilds the filter at that strength; the strength value goes out even when
                    // there is no config.
                    if (currentConfig != null) {
                        currentConfig.setDefaultValue(strength);
                        // 重设配置，重新应用，实时刷新
                        filterEngine.onFilterChanged(currentConfig, configIndex, selectedId);
                    }
                    filterEngine.onFilterStrengthChanged(strength);
                    break;
                case msgSetProgress:
                    strengthSeekBar.setProgress((int) msg.obj);
                    break;
                case msgUnlockScroll:
                    scrollSyncEnabled = true;
                    break;
            }
        }
    };

    /**
     * Starts a download for one position; the task id equals the position, so the callbacks cast
     * it back to an adapter position.
     */
    private void downloadFilter(final int position, final WebFilterInfo value) {
        if (downloaders == null) {
            downloaders = new SparseArray<>();
        }

        //同一时间只允许一个下载任务
        if (downloaders.size() <= 0 && downloaders.get(position) == null) {

            DownLoadUtils downLoadUtils = new DownLoadUtils(getContext(),
                    position, value.getUrl(), getLocalFilePath(value));

            downLoadUtils.DownFile(new IDownFileListener() {
                @Override
                public void onProgress(long taskId, int percent) {
                    // Progress is shown only while the fragment is running, since the callback can
                    // arrive after the view is gone.
                    if (isRunning && handler != null && filterAdapter != null) {
                        filterAdapter.updateDownloadProgress((int) taskId, percent);
                    }
                }

                @Override
                public void Finished(long taskId, String msg) {
                    if (downloaders != null) {
                        // The entry is removed even if the fragment has stopped, so the one-task
                        // check lets the next download through.
                        downloaders.remove((int) taskId);//下载成功后才能移除
                    }
                    if (!isRunning || handler == null) {
                        return;
                    }
                    // The callback's message is used as the stored file path, and the item then
                    // goes back through selectIndex, which now finds the file and applies it.
                    value.setLocalPath(msg);
                    if (filterAdapter != null) {
                        filterAdapter.resetChecked((int) taskId);
                        filterRecycler.smoothScrollToPosition((int) taskId);
                        selectIndex((int) taskId);
                    }

                }

                @Override
                public void Canceled(long taskId) {
                    // A cancelled task frees its slot and the adapter selects that position again.
                    if (downloaders != null) {
                        downloaders.remove((int) taskId);//删除当前队列任务
                    }
                    if (isRunning && handler != null && filterAdapter != null) {
                        filterAdapter.selectPosition((int) taskId);
                    }
                }

            });
            // The task is recorded and shown as downloading only while the fragment is running.
            if (isRunning && handler != null) {
                downloaders.put(position, downLoadUtils);
                if (filterAdapter != null) {
                    filterAdapter.startDownloadAt(position);
                }
            }
        } else {
            filterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The path is the filter directory plus the MD5 of the URL, so the same URL always maps to the
     * same file and showFilters and downloadFilter agree on it.
     */
    private String getLocalFilePath(WebFilterInfo value) {
        return StoragePathUtils.getFilterDir() + "/" + MD5.getMD5(value.getUrl());
    }

    /**
     * Returns the position of the category with this id, or 0 when none matches; an empty
     * selectedId therefore highlights the first tab.
     */
    private int indexOfSortId(List<ISortApi> list, String id) {
        int size = list.size();
        int result = 0;
        for (int i = 0; i < size; i++) {
            String classId = list.get(i).getId();
            if (TextUtils.equals(id, classId)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Uses the URLs given through setUrls, so setUrls must run before the view is created.
     */
    private void loadSorts() {

        sortLoader = new SortModel(new SortModel.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> list) {
                if (list != null && list.size() > 0) {
                    // Items of the first category are requested here, and the whole list goes to
                    // viewModel.startLoading.
                    ISortApi sort = list.get(0);
                    sortLoader.loadItems(sort.getId(), sort.getName(), sort.getBgColorValue());
                    viewModel.startLoading(list);
                    sortAdapter.updateData(list, indexOfSortId(list, selectedId));
                } else {
                    sortAdapter.updateData(new ArrayList<>(), -1);
                }
            }
            @Override
            public void onItemsLoaded(List list, String id) {
                if (list != null) {
                    HashMap<String, ArrayList<WebFilterInfo>> categories = viewModel.getFilterCache();
                    @SuppressWarnings("unchecked")
                    ArrayList<WebFilterInfo> category = (ArrayList<WebFilterInfo>) list;
                    categories.put(id, category);
                    onFiltersLoaded(category, id);
                }
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(List list) {

            }
        }, typeUrl, appDataUrl, CloudApi.getFilterCubeType());

        sortLoader.loadSorts();
    }

    private void onFiltersLoaded(ArrayList<WebFilterInfo> list, String sortId) {
        if (isRunning && handler != null) {
            showFilters(list);
        }
    }

    /**
     * Highlights and scrolls to the tab whose id matches and records that id; nothing happens if
     * the id is not found.
     */
    private void selectSortById(String groupId) {
        if (sortAdapter == null || sortAdapter.getItems() == null) {
            return;
        }
        for (int i = 0; i < sortAdapter.getItems().size(); i++) {
            String id = sortAdapter.getItems().get(i).getId();
            if (TextUtils.equals(groupId, id)) {
                sortAdapter.selectPosition(i);
                selectedId = groupId;
                sortRecycler.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Applies position index if its file is stored, or otherwise starts a download; a negative
     * index turns the filter off.
     */
    public void selectIndex(int index) {
        sortAdapter.selectItemById(selectedId);

        if (index >= 0) {
            WebFilterInfo targetFilter = filterAdapter.getItem(index);
            // Tapping the filter that is already applied, or a position with no item, does
            // nothing.
            if (appliedIndex == index || targetFilter == null) {
                return;
            }
            if (FileUtils.isExist(targetFilter.getLocalPath())) {
                //如果存在直接应用
                applyConfigAt(index);
                appliedIndex = index;
                filterAdapter.setCheckedPosition(appliedIndex);
            } else {
                //网络判断
                if (CoreUtils.checkNetworkInfo(mContext) == 0) {
                    filterAdapter.setCheckedPosition(appliedIndex);
                    onToast(getString(R.string.please_open_wifi));
                } else {
                    appliedIndex = -1;
                    downloadFilter(index, targetFilter); //先下载滤镜
                }
            }
        } else {
            // 直接关闭特效
            appliedIndex = index;
            applyConfigAt(index);
            filterAdapter.setCheckedPosition(appliedIndex);
        }
    }

    /**
     * Must be called before the view is created, because loadSorts reads both URLs.
     */
    public void setUrls(String typeUrl, String appDataUrl) {
        this.typeUrl = typeUrl;
        this.appDataUrl = appDataUrl;
    }

    private LinearLayoutManager mManager;


    @Override
    public void onAttach(Context context) {
        // Setting filterEngine here makes it available before onCreateView wires the listeners
        // that call it.
        super.onAttach(context);
        // The host activity must implement CameraFilterListener or attaching throws ClassCastException.
        filterEngine = (CameraFilterListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup root, Bundle indexState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_lookup_base_layout, root, false);
        // The observer is registered before loadSorts, and initView runs before it, so the
        // adapters exist when the loader callbacks arrive.
        viewModel = new ViewModelProvider(this).get(FilterListViewModel.class);
        viewModel.getFinishedLive().observe(getViewLifecycleOwner(), result -> onFilterListReady(result));
        noneButton = $(R.id.sort_none);
        noneButton.setOnClickListener(this::onSortNoneClick);
        initView();
        loadSorts();
        return mRoot;
    }

    /**
     * Message code that turns scroll sync back on after the 800 ms delay.
     */
    private final int msgUnlockScroll = 54;
}
