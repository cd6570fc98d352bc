/*
 * Shows a filter picker: a horizontal category bar whose first entry is a fixed "None" item, above
 * a ViewPager2 with one page of filters per loaded category. Categories are fetched through
 * SortModelEx from the URLs given to newInstance, and once they arrive the pager is built and each
 * page reports its list and item taps back here. A tapped filter is applied only if its file
 * already exists locally, becoming a FilterInfo whose strength follows the slider; otherwise the
 * page adapter is handed the item, or a toast asks for network. Each change of filterInfo goes to
 * the OnFilterChangeListener, with null meaning no filter. After a load, sortItems is pageItems
 * with "None" prepended, so category index i maps to page i - 1.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.LookupFilterFactory;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.camera.utils.CloudApi;

import java.util.ArrayList;

public class RecorderFilterFragment extends BaseFragment {

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private SortAdapter sortAdapter;
    /**
     * Created only when both URLs are present; retries from the loading view refetch through it.
     */
    private SortModelEx sortModel;
    private EditDataPageAdapter pageAdapter;
    private CustomLoadingView loadingView;
    private ExtSeekBar2 seekBar;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * The filter in effect; null means none, and a lookup ID of "0" is treated the same way.
     */
    private FilterInfo filterInfo;
    private OnSureListener listener;
    private OnFilterChangeListener filterListener;

    /**
     * 当前页面
     */
    private int currentPage = 0;
    /**
     * 当前选中的分类
     */
    private String selectedId;
    /**
     * 当前使用的滤镜
     */
    private String lookupId;
    /**
     * 当前选中的下标
     */
    private int selectedIndex;

    /**
     * Read from the arguments in onAttach; both must be non-empty for categories to load.
     */
    private String typeUrl;
    private String dataUrl;

    /**
     * sortItems feeds the category bar and pageItems the pager, so sortItems holds one more entry
     * than pageItems.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private final ArrayList<ISortApi> pageItems = new ArrayList<>();

    /**
     * Stores the category URL and data URL under the keys that onAttach reads back.
     */
    public static RecorderFilterFragment newInstance(String type, String data) {
        RecorderFilterFragment f = new RecorderFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", type);
        bundle.putString("data_url", data);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.vemultitrack_live_fragment_recorder_filter;
    }

    @Override
    public void bindViews(View contentView) {
        // 拦截点击，避免穿透到下层
        $(R.id.rl_root).setOnClickListener(v -> {
        });

        // The confirm button closes the panel, but it is hidden when the host is LiveRoomActivity.
        $(R.id.iv_sure).setOnClickListener(this::onCloseClicked);
        if (requireActivity() instanceof LiveRoomActivity) {
            $(R.id.iv_sure).setVisibility(View.GONE);
        }
        seekBar = (ExtSeekBar2) $(R.id.seekbar);
        seekBar.setVisibility(View.VISIBLE);

        sortRecycler = $(R.id.filter_sort);
        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);

        // Maps slider progress to a 0..1 strength, e.g. progress 30 of max 100 gives 0.3. Moves
        // made before any filter is applied change nothing.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (filterInfo != null) {
                    VisualFilterConfig vc = filterInfo.getLookupConfig();
                    float defaultValue = vc.getDefaultValue();
                    float value = progress * 1f / seekBar.getMax();
                    // The stored strength is replaced whenever it differs. From 0.50, a move to
                    // 0.55 stores 0.55. The listener is notified either way.
                    if (defaultValue != value) {
                        vc.setDefaultValue(progress * 1f / seekBar.getMax());
                    }
                    notifyFilterChanged();
                }
            }

            // Drag start and stop are only forwarded to the listener; no filter state changes
            // here.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (null != filterListener) {
                    filterListener.onSeekStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != filterListener) {
                    filterListener.onSeekStop();
                }
            }
        });

        // Retry refetches categories when a model exists and returns false otherwise, which is the
        // case when the URLs were missing.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });

        // Forwards the adjust tap to the filter listener.
        $(R.id.tv_adjust).setOnClickListener(this::onAdjustClicked);
        // 初始化滤镜数据并加载
        initSortList();
    }

    /**
     * Notifies the host through OnSureListener when it implements it; the return value is 0 in
     * every case.
     */
    @Override
    public int onBackPressed() {
        if (listener != null) {
            listener.onSure();
        }
        return 0;
    }

    /**
     * Arguments are read here, before bindViews calls initSortList, so typeUrl and dataUrl are set
     * when loading starts. The close listener is taken from the host only if it implements
     * OnSureListener.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnSureListener) {
            listener = (OnSureListener) context;
        }
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            typeUrl = bundle.getString("type_url");
            dataUrl = bundle.getString("data_url");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 处理内部选中状态的显示
            refreshSelection();
        }
    }

    /**
     * 应用选中特效
     */
    private void applySelectedFilter() {
        // 更新分类的选中状态
        sortAdapter.selectById(selectedId);
        // 获取选中的滤镜信息
        WebFilterInfo info = (WebFilterInfo) pageAdapter.getFragmentValue(currentPage, selectedIndex);
        // Nothing is applied when the current page has no item at selectedIndex.
        if (info == null) {
            return;
        }
        // 本地已存在该滤镜文件，直接应用
        if (FileUtils.isExist(info.getLocalPath())) {
            // The new config takes its strength from the slider's current position, e.g. progress
            // 80 of max 100 gives 0.8, so a newly picked filter keeps the last chosen strength.
            VisualFilterConfig vfc = LookupFilterFactory.create(info);
            vfc.setDefaultValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
            seekBar.setEnabled(true);

            sortAdapter.setFirstItemChecked(false);
            filterInfo = new FilterInfo(vfc, selectedIndex, lookupId);
            // A config with ID 0 is recorded as lookup "0" and index -1, which refreshSelection
            // and initViewPager treat as no filter.
            if (vfc.getId() != 0) {
                filterInfo.setLookupID(lookupId);
                filterInfo.setLookupIndex(selectedIndex);
            } else {
                filterInfo.setLookupID("0");
                filterInfo.setLookupIndex(-1);
            }
            notifyFilterChanged();
        } else {
            // A result of 0 from checkNetworkInfo only shows a toast; otherwise the page adapter
            // gets the page and index to act on, and no filter is applied yet.
            if (CoreUtils.checkNetworkInfo(getActivity()) == 0) {
                DialogToastUtils.showToast(getContext(), "", getString(R.string.please_open_wifi), 0);
            } else {
                pageAdapter.setFragmentValue(currentPage, selectedIndex);
            }
        }
    }

    /**
     * 更新页面的选中状态
     */
    private void refreshSelection() {
        if (filterInfo != null) {
            // 如果是不使用lookup的情况
            if ("0".equals(filterInfo.getLookupID())) {
                // 重置为"无"
                resetToNone();
            } else {
                // 更新下当前的选中信息
                sortAdapter.selectById(filterInfo.getCategory());
                sortAdapter.setFirstItemChecked(false);

                // getChecked is a category position, so the page is one less: position 3 gives
                // page 2, and position 0 ("None") gives -1, which is clamped to page 0. A negative
                // getChecked skips the switch and bar scroll but still moves the pager.
                if (sortAdapter.getChecked() >= 0) {
                    pageAdapter.switchPage(currentPage, Math.max(sortAdapter.getChecked() - 1, 0));
                    currentPage = sortAdapter.getChecked() - 1;
                    if (currentPage < 0)
                        currentPage = 0;
                    sortRecycler.scrollToPosition(currentPage);
                }
                viewPager.setCurrentItem(currentPage, false);
                // Marks the applied filter's resource on its page and reads back its index, so a
                // later apply uses the same item.
                pageAdapter.setFragmentMark(currentPage, filterInfo.getResourceId());
                selectedIndex = pageAdapter.indexOfItem(currentPage, filterInfo.getResourceId());
                seekBar.setEnabled(true);
            }
        } else {
            resetToNone();
        }
    }

    /**
     * 滤镜信息改变，通知监听
     */
    private void notifyFilterChanged() {
        // A null filterInfo disables the slider, and the listener still receives the null to mean
        // no filter.
        if (filterInfo == null) {
            seekBar.setEnabled(false);
        }
        if (null != filterListener) {
            filterListener.onFilterChanged(filterInfo);
        }
    }

    /**
     * 重置为不选中，默认选中"无"
     */
    private void resetToNone() {
        // Runs only once bindViews has created the slider and category adapter. selectPosition(1)
        // selects the first real category while the first-item flag shows "None" as checked.
        // currentPage is reset last, so switchPage still receives the page being left.
        if (sortAdapter != null && seekBar != null) {
            seekBar.setEnabled(false);
            sortAdapter.setFirstItemChecked(true);
            sortAdapter.selectPosition(1);
            sortRecycler.scrollToPosition(0);
            viewPager.setCurrentItem(0, true);
            pageAdapter.switchPage(currentPage, 0);
            selectedId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(selectedId, -1);
            pageAdapter.setFragmentPosition(0, 0);
            currentPage = 0;
        }
    }

    /**
     * 初始化分类列表
     */
    private void initSortList() {
        // Categories are laid out in a single horizontal row.
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sortRecycler.setLayoutManager(manager);
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));

        sortRecycler.setAdapter(sortAdapter);
        sortItems.clear();
        pageItems.clear();
        // 添加一个"无"特效
        sortItems.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
        // Until categories load, the bar holds only this locked "None" entry.
        sortAdapter.setItems(sortItems, 1);
        sortAdapter.setFirstItemLocked(true);

        sortAdapter.setOnItemClickListener((GenericCallback<String>) this::onSortItemSelected);

        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            // Categories are requested for the filter cube type from typeUrl and dataUrl, and
            // results come back through this callback.
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, CloudApi.getFilterCubeType(), new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> sortArray) {
                    // Both lists are rebuilt on every load, including retries. A null or empty
                    // result leaves both empty, so even "None" disappears from the bar and the
                    // data_null error is shown instead of building pages.
                    sortItems.clear();
                    pageItems.clear();

                    if (sortArray != null && sortArray.size() > 0) {
                        sortItems.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));
                        sortItems.addAll(sortArray);

                        sortAdapter.selectById(lookupId);
                        pageItems.addAll(sortArray);
                    }
                    sortAdapter.setItems(sortItems, 1);
                    // 如果分类数据小于等于0，则报空
                    if (pageItems.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        initViewPager();
                    }
                }

                @Override
                public void onFailed(String error) {
                    // Errors are shown on the loading view, whose retry goes back through
                    // reloadLoading.
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(error);
                }
            });
            sortModel.getApiSort();
        } else {
            // With a URL missing no model is created, so only the url_null error is shown.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * 初始化ViewPager，
     */
    private void initViewPager() {
        // 清除旧的页面
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }

        // Opens on page 0, or on the page of the applied filter's category: if selectById checks
        // position 4, the pager opens on page 3.
        currentPage = 0;
        if (filterInfo != null && !"0".equals(filterInfo.getLookupID())) {
            sortAdapter.selectById(filterInfo.getCategory());
            currentPage = sortAdapter.getChecked() - 1;
        }

        if (currentPage < 0)
            currentPage = 0;

        // Each page reports its loaded list through onListChanged and item taps through
        // onItemClicked.
        pageAdapter = new EditDataPageAdapter(this, pageItems, dataUrl, CloudApi.getFilterCubeType(), true, 1, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onListChanged(int index, ArrayList list) {
                // Only the visible page's report hides the loading view and refreshes the
                // selection; reports from other pages are ignored.
                if (index == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    selectedId = pageItems.get(index).getId();
                    // 刷新选中状态
                    refreshSelection();
                }
            }

            @Override
            public void onItemClicked(int index, Object value, ISortApi sortApi) {
                // index is the item's position within its page; selectedId and lookupId both take
                // the page's category ID, and applySelectedFilter reads these fields.
                pageAdapter.findSelected(sortApi.getId(), index);
                selectedId = sortApi.getId();
                lookupId = selectedId;
                selectedIndex = index;
                // 开始应用
                applySelectedFilter();
            }
        });

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // The limit equals the page count, so every category page stays alive offscreen.
        viewPager.setOffscreenPageLimit(pageItems.size());
        // The previous callback is removed first, so a reload leaves a single callback updating
        // currentPage.
        if (pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        viewPager.registerOnPageChangeCallback(pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Page p belongs to category p + 1 in the bar. For p of 2 or more the bar scrolls
                // to p + 1, e.g. page 3 scrolls to category 4, while pages 0 and 1 scroll to p
                // itself. The adapter is then asked to resume page p - 1 and scroll to p + 1.
                currentPage = position;
                selectedId = pageItems.get(position).getId();
                sortAdapter.selectById(selectedId);
                if (position <= 1) {
                    sortRecycler.scrollToPosition(position);
                } else {
                    sortRecycler.scrollToPosition(position + 1);
                }
                pageAdapter.resumeFragment(position - 1);
                pageAdapter.scrollTo(position + 1);
            }
        });
    }

    private void onSortItemSelected(int index, String id) {
        // Index 0 is "None": the mark on the current category is cleared, filterInfo becomes null
        // and the listener is told there is no filter.
        if (index == 0) {
            if (pageAdapter != null) {
                pageAdapter.findSelected(selectedId, -1);
            }
            filterInfo = null;
            notifyFilterChanged();
            sortAdapter.setFirstItemChecked(true);
        } else {
            selectedId = id;
            // Any other category index maps to page index - 1, e.g. index 3 opens page 2. oldPage
            // is captured before currentPage changes so switchPage receives the page being left.
            int page = index - 1;
            int oldPage = currentPage;
            if (viewPager.getCurrentItem() != page) {
                viewPager.setCurrentItem(page, true);
            }
            if (pageAdapter != null) {
                pageAdapter.switchPage(oldPage, page);
                pageAdapter.setFragmentPosition(page, 0);
            }
            currentPage = page;
        }
    }

    private void onCloseClicked(View v) {
        onBackPressed();
    }

    /**
     * Uses the listener given through setFilterListener, which must be set before this button is
     * tapped.
     */
    private void onAdjustClicked(View v) {
        filterListener.onAdjust();
    }

    public void setFilterListener(OnFilterChangeListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Receives filter changes (null for none), the adjust action, and the start and end of slider
     * drags.
     */
    public interface OnFilterChangeListener {
        void onFilterChanged(FilterInfo info);

        void onAdjust();

        void onSeekStart();

        void onSeekStop();
    }
}
