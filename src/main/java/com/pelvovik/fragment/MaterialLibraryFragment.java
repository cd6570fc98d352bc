/*
 * Shows a searchable material library: a horizontal category strip above a ViewPager2 with one
 * page per category, plus a search panel that can replace that content. newInstance stores the two
 * URLs as arguments, and onAttach copies them into fields before bindViews builds the views and
 * calls loadSortData. Categories returned by SortModelEx fill sortList, which both the strip
 * adapter and the page adapter read. currentPosition is the shared selected index, kept in step by
 * page swipes and strip taps. A clicked item's URL is mapped to a local path through StoragePaths
 * and passed to the select listener.
 */
package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.listener.ValueProvider;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.model.SortModelEx;
import com.dalrivio.lite.ui.ClearEditText;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.MaterialSearchHelper;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class MaterialLibraryFragment extends BaseFragment {
    private String dataUrl;
    private String typeUrl;
    private CustomLoadingView loadingView;
    private ViewPager2 viewPager;
    private RecyclerView sortRecyclerView;
    /**
     * Index of the selected category, shared by the pager, the strip and item clicks.
     */
    private int currentPosition = 0;
    private EditDataPageAdapter pageAdapter;
    private SortAdapter sortAdapter;
    /**
     * Cleared and refilled in place rather than reassigned, so this reference stays the same for
     * the whole fragment.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private SortModelEx sortModel;
    private MaterialSearchHelper searchHelper;
    private OnMaterialSelectListener selectListener;

    private void loadSortData() {
        // With either URL null or empty, no model is created, so a later retry from the loading
        // view finds sortModel null and reports false.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "cloud_video", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> list) {
                sortList.clear();
                // A null or empty result leaves sortList empty, and that case goes to onFailed
                // with the data_null message.
                if (list != null && list.size() > 0) {
                    sortList.addAll(list);
                }
                if (sortList.size() > 0) {
                    sortAdapter.setItems(sortList, 0);
                    setupViewPager();
                } else {
                    onFailed(getString(R.string.data_null));
                }
            }

            @Override
            public void onFailed(String throwable) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(throwable);
            }
        });
        sortModel.getApiSort();
    }

    /**
     * Runs after each successful category load and rebuilds the page adapter against the refreshed
     * sortList.
     */
    private void setupViewPager() {
        // With only one category the strip is hidden, because there is nothing to switch between.
        sortRecyclerView.setVisibility(sortList.size() > 1 ? View.VISIBLE : View.GONE);
        if (null != pageAdapter) {
            // The previous adapter's fragments are cleared before a new adapter replaces it.
            pageAdapter.clearFragments();
        }
        if (currentPosition < 0)
            currentPosition = 0;
        // When the fragment is detached, no adapter is built.
        if (null == getActivity()) {
            return;
        }
        pageAdapter = new EditDataPageAdapter(this, sortList, dataUrl, "cloud_video", false, 3, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onListChanged(int sortPosition, ArrayList itemList) {
                // Only the visible category's list hides the loading view, so pages that load in
                // the background leave it showing.
                if (sortPosition == currentPosition) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClicked(int position, Object item, ISortApi iSortApi) {
                // The item is read from the current page's fragment by its position within that
                // page and cast to MaterialLibrary.
                MaterialLibrary iTextApi = (MaterialLibrary) pageAdapter.getFragmentValue(currentPosition, position);
                if (selectListener != null) {
                    selectListener.onMaterialSelected(StoragePaths.getHashedMediaPath(iTextApi.getUrl()));
                }
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPosition, false);
        // 添加页面切换监听
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes update the shared index and move the strip highlight to match. For
                // example, swiping to page 3 selects the id of sortList.get(3) and scrolls the
                // strip to 3.
                currentPosition = position;
                sortAdapter.selectById(sortList.get(position).getId());
                sortRecyclerView.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initSortList() {
        // 初始化分类列表
        sortRecyclerView = $(R.id.rv_data);
        sortRecyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter(getContext(), Glide.with(this), false, false);
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (position, tag) -> onSortSelected(position, tag));
        sortRecyclerView.setAdapter(sortAdapter);
    }

    /**
     * oldPosition is captured before currentPosition changes so switchPage receives both indexes.
     * For example, tapping category 2 while on 0 animates the pager to 2 and calls switchPage(0,
     * 2).
     */
    private void onSortSelected(int position, String tag) {
        int oldPosition = currentPosition;
        // The pager is moved only when it is not already on the tapped page.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchPage(oldPosition, position);
            pageAdapter.setFragmentPosition(position, 0);
        }
        currentPosition = position;
    }

    /**
     * The argument keys used here must match the ones onAttach reads.
     */
    public static MaterialLibraryFragment newInstance(String dataUrl, String typeUrl) {
        MaterialLibraryFragment fragment = new MaterialLibraryFragment();
        Bundle args = new Bundle();
        args.putString("data_url", dataUrl);
        args.putString("type_url", typeUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_material_library;
    }


    @Override
    public void bindViews(View view) {
        ClearEditText etSearch = view.findViewById(R.id.etSearch);
        // dataUrl has already been filled by onAttach at this point. Showing a search hides the
        // category content.
        searchHelper = new MaterialSearchHelper(this, etSearch, dataUrl, new ValueProvider() {
            @Override
            public void onShowSearch() {
                $(R.id.searchDataLayout).setVisibility(View.VISIBLE);
                $(R.id.contentLayout).setVisibility(View.GONE);
            }

            @Override
            public int getContainerId() {
                return R.id.searchDataLayout;
            }
        });
        // The listener is handed over when the views are bound, so a listener assigned later
        // through the setter does not reach the search helper.
        searchHelper.setSelectListener(selectListener);
        //加载视图
        loadingView = (com.pelvovik.ui.loading.CustomLoadingView) $(R.id.loading);
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // A retry reissues the request on the existing model, whose callback then
                // repopulates sortList.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {

            }
        });
        viewPager = $(R.id.viewpager);
        // The strip adapter must exist before loadSortData, because the load callback writes into
        // it.
        initSortList();
        // 加载分类数据
        loadSortData();
    }

    public void setOnMaterialSelectListener(OnMaterialSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnMaterialSelectListener {
        void onMaterialSelected(String path);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            dataUrl = args.getString("data_url");
            typeUrl = args.getString("type_url");
        }
    }

    @Override
    public int onBackPressed() {
        if (rootView != null) {
            if (rootView.findViewById(R.id.searchDataLayout).getVisibility() == View.VISIBLE) {
                searchHelper.clearSearch();
                $(R.id.searchDataLayout).setVisibility(View.GONE);
                $(R.id.contentLayout).setVisibility(View.VISIBLE);
                return 0;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The model is released only if loadSortData created one.
        if (sortModel != null) {
            sortModel.recycle();
        }
    }
}
