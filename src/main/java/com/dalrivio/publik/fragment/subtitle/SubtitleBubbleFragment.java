/*
 * Shows caption styles as pages of StyleInfo items, one page per category loaded by a view model
 * shared through the parent fragment's store under subtitleKey. Each result refills sortItems and
 * hides the tab row when there is at most one category. On the first delivery it also builds the
 * pager and its page listener. onDataSelected and onPageSelected keep the tab row and pager in
 * step. A pick either reaches the StyleCallback, when the item is downloaded, or starts its
 * download.
 */
package com.dalrivio.publik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.DataPageAdapter;
import com.dalrivio.publik.adapter.SortAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.publik.fragment.DataSelectionFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.ui.ExtViewPager;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.dalrivio.publik.vm.ISortApiViewModel;

import java.util.ArrayList;

/**
 * Must be hosted in a parent fragment, whose view-model store holds the shared results.
 */
public class SubtitleBubbleFragment extends BaseFragment {

    private StyleCallback styleListener;
    private RecyclerView sortList;
    private SortAdapter sortAdapter;
    private ExtViewPager dataPager;
    private DataPageAdapter dataAdapter;


    private ISortApiViewModel viewModel;
    private CustomLoadingView loadingView;
    private String resTypeUrl = null;
    private String subUrl = null;
    /**
     * Id of the category last tapped, picked from, or scrolled to.
     */
    private String currentId = null;
    private ArrayList<ISortApi> sortItems = new ArrayList<>();
    private int currentPage;
    private final String subtitleKey = "sub_title";

    public static SubtitleBubbleFragment newInstance() {
        Bundle args = new Bundle();
        SubtitleBubbleFragment fragment = new SubtitleBubbleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * index is the item's position on its page, and type receives that category's id.
     */
    public interface StyleCallback {
        /**
         * 选择气泡样式
         */
        void onStyleSelected(int index, StyleInfo model, String type);
    }

    public void setStyleListener(StyleCallback listener) {
        this.styleListener = listener;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resTypeUrl = BaseSdkEntry.getSdkService().getUIConfig().mResTypeUrl;
        subUrl = BaseSdkEntry.getSdkService().getUIConfig().subUrl;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.vepub_subtitle_bubble_layout;
    }

    @Override
    public void initView(View rootView) {
        // The same store and key return one instance across view rebuilds, so loaded categories
        // outlive this view.
        viewModel = new ViewModelProvider(
                getParentFragment().getViewModelStore(),
                new ViewModelProvider.AndroidViewModelFactory(
                        getActivity().getApplication()
                )).get(subtitleKey, ISortApiViewModel.class);
        viewModel.getResults().observe(getViewLifecycleOwner(), (results) -> onSortItemsLoaded(results));
        sortList = $(R.id.rv_sort);
        loadingView = $(R.id.loading);

        sortAdapter = new SortAdapter();
        sortList.setAdapter(sortAdapter);
        // A tab tap moves the pager to that category.
        sortAdapter.setListener((index, data) -> onDataSelected(index, data));

        // Without both URLs nothing is requested, and the error view stays up.
        if (TextUtils.isEmpty(resTypeUrl) || TextUtils.isEmpty(subUrl)) {
            onToast(getString(R.string.net_url_error));
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.vepub_url_null));
        } else {
            viewModel.requestSort(resTypeUrl, subtitleKey);
        }

    }

    /**
     * 选择数据
     */
    private void onDataSelected(int index, Object data) {
        // data is the category id. The old page is saved first, because setCurrentItem triggers
        // the page listener, which rewrites currentPage.
        currentId = (String) data;
        int oldPage = currentPage;
        if (dataPager.getCurrentItem() != index)
            dataPager.setCurrentItem(index, true);
        if (dataAdapter != null) {
            dataAdapter.switchPage(oldPage, index);
            dataAdapter.scrollToPosition(index, 0);
        }
        currentPage = index;
    }


    private void onSortItemsLoaded(ArrayList<ISortApi> results) {
        sortItems.clear();
        if (results != null && results.size() > 0) {
            sortItems.addAll(results);
        }
        sortAdapter.setItems(sortItems, 0);
        // With a single category its page still shows but the tab row is hidden; with none, an
        // error is shown instead.
        if (sortItems.size() <= 1) {
            if (sortItems.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(getString(R.string.vepub_data_null));
            } else {
                loadingView.setVisibility(View.GONE);
            }
            sortList.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        initDataPager(sortItems);
    }


    private void initDataPager(ArrayList<ISortApi> list) {
        dataPager = $(R.id.vp_data);
        // Reset on every delivery, even when the pager already exists.
        currentPage = 0;
        // 设置Adapter
        if (list != null && dataPager.getAdapter() == null) {
            dataAdapter = dataAdapter != null ? dataAdapter : new DataPageAdapter(getChildFragmentManager(), list, subUrl, subtitleKey, new DataSelectionFragment.OnSelectionListener<StyleInfo>() {
                @Override
                public void onDataChanged(int index, ArrayList data) {

                }

                @Override
                public void onItemSelected(int panelIndex, StyleInfo info, ISortApi model) {
                    dataAdapter.setSelected(model.getId(), panelIndex);
                    currentId = model.getId();
                    // Downloaded styles go to the callback, which must already be set; others
                    // start a download of that position on the page in currentPage.
                    if (info.isdownloaded) {
                        styleListener.onStyleSelected(panelIndex, info, model.getId());
                    } else {
                        dataAdapter.download(currentPage, panelIndex);
                    }
                }
            });
            dataPager.setAdapter(dataAdapter);
            dataPager.setCurrentItem(currentPage, false);
            // Keeps every category page alive while paging.
            dataPager.setOffscreenPageLimit(list.size());
            // 设置界面上ViewPager改变的监听事件
            dataPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int selectedPosition) {
                    currentPage = selectedPosition;
                    currentId = sortItems.get(currentPage).getId();
                    sortAdapter.selectById(currentId);
                    sortList.scrollToPosition(selectedPosition);
                    dataAdapter.preparePrevious(selectedPosition - 1);
                    dataAdapter.prepareNext(selectedPosition + 1);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
            });
        }

    }


}
