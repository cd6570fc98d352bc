/*
 * Shows cover templates grouped by category: a horizontal category strip above a ViewPager2 with
 * one page per category. When both URLs are present, the view model loads the categories.
 * onSortDataLoaded copies them into sortList, finds the category of the current cover and builds
 * the pager on that page. The strip and the pager follow each other in both directions. A picked
 * template has its configs loaded on a pool thread before it is reported, and the none button
 * reports null. setCallbacks has to be called before the view is created, because this path calls
 * both callbacks.
 */
package com.pelvovik.fragment.cover;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.vm.CoverTemplateViewModel;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面模板
 */
public class CoverTemplateFragment extends BaseFragment {

    private RecyclerView sortRecycler;
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    /**
     * Supplies the current cover and receives each choice; it is set through setCallbacks.
     */
    private CoverTemplateCallback coverCallback;
    private EditDataPageAdapter pageAdapter;
    private CoverTemplateViewModel viewModel;
    private CustomLoadingView loadingView;
    private String dataUrl;
    private String typeUrl;
    /**
     * Index of the shown page, kept in step by onPageSelected and onSortSelected.
     */
    private int currentPage = 0;
    private EditorHost editorHost;
    private ImageView sortNoneView;
    /**
     * Id of the category holding the marked template; it is used to clear that mark.
     */
    private String selectedCategoryId;

    public interface CoverTemplateCallback {
        CoverTemplateInfo getCover();

        void onCoverSelected(CoverTemplateInfo templateInfo);
    }

    /**
     * Refilled by onSortDataLoaded and passed to EditDataPageAdapter; onPageSelected reads ids
     * from it by page index.
     */
    private ArrayList<ISortApi> sortList = new ArrayList<>();

    private void initView() {
        sortRecycler = $(R.id.rv_sort);
        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // A retry asks the view model for the categories again.
                viewModel.loadCovers();
                return true;
            }
        });
    }

    private void initSortList() {
        sortAdapter = new SortAdapter(getContext(), Glide.with(this), true, false);
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false, true));
        sortRecycler.setAdapter(sortAdapter);

        sortAdapter.setOnItemClickListener((GenericCallback<String>) (index, id) -> {
            onSortSelected(index, id);
        });

        // Without either URL, an error is shown and no load is started.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            viewModel.loadCovers();
        }
    }

    private void initPager(int position) {
        // Fragments of an earlier adapter are cleared before a new adapter replaces it.
        if (pageAdapter != null) pageAdapter.clearFragments();
        currentPage = position;

        // Pages show 5 columns on a pad and 3 otherwise.
        pageAdapter = new EditDataPageAdapter(this, sortList, dataUrl, "templatecover", false,
                SdkEntry.getSdkService().getUIConfig().isPad() ? 5 : 3, new DataSelectionFragment.OnItemSelectListener() {

            @Override
            public void onListChanged(int position, ArrayList list) {
                // When a page's list changes, the current cover is marked again on its category's
                // page.
                CoverTemplateInfo cover = coverCallback.getCover();
                if (cover != null) {
                    String id = cover.getId();
                    int sortPosition = TimeUtils.findSortIndex(sortList, cover.getCategory());
                    pageAdapter.setFragmentMark(sortPosition, id);
                }
            }

            @Override
            public void onItemClicked(int sortPosition, Object position2, ISortApi sort) {
                if (pageAdapter != null) {
                    pageAdapter.findSelected(sort.getId(), sortPosition);
                    selectedCategoryId = sort.getId();
                    // The clicked item is cast to CoverTemplateInfo, and its category becomes the
                    // one the none button clears.
                    saveCoverTemplate((CoverTemplateInfo) position2);
                }
            }
        });
        // Uses editorHost, so setCallbacks must have run before data arrives.
        pageAdapter.bindPlayer(editorHost.getEditor(), editorHost.getEditorVideo());
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);

        // Every category page is kept alive off screen.
        viewPager.setOffscreenPageLimit(sortList.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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
                currentPage = position;
                // A swipe selects the matching category in the strip and scrolls it into view.
                sortAdapter.selectById(sortList.get(position).getId());
                sortRecycler.smoothScrollToPosition(position);
            }
        });
    }

    private void onSortSelected(int index, String sortType) {
        sortRecycler.smoothScrollToPosition(index);
        // Captured before setCurrentItem, because onPageSelected can overwrite currentPage during
        // that call.
        int oldPage = currentPage;

        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }

        if (pageAdapter != null) {
            // switchPage receives the page that was current before this method ran. The
            // new page is reset to position 0.
            pageAdapter.switchPage(oldPage, index);
            pageAdapter.setFragmentPosition(index, 0);
        }
        currentPage = index;
    }

    private void onNoneSortClicked(View v) {
        // Passing -1 clears the mark in the chosen category before null is reported. The button is
        // then disabled until a template is chosen again.
        pageAdapter.findSelected(selectedCategoryId, -1);
        coverCallback.onCoverSelected(null);

        sortNoneView.setEnabled(false);
    }

    /**
     * The URLs travel in the arguments and are read back in onAttach.
     */
    public static CoverTemplateFragment newInstance(String typeUrl, String url) {
        CoverTemplateFragment fragment = new CoverTemplateFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    private void saveCoverTemplate(CoverTemplateInfo info) {
        // The template's layouts are read on a pool thread. Only after that is the "none" button
        // enabled and the cover reported.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                info.loadConfigs();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                sortNoneView.setEnabled(true);
                coverCallback.onCoverSelected(info);
            }
        });
    }

    private void onSortDataLoaded(List<ISortApi> sortList) {
        ArrayList<ISortApi> sorts = new ArrayList<>();

        this.sortList.clear();

        // Stays -1 when there is no current cover or its category is not found. Example: a
        // category at index 2 opens page 2 and selects strip item 2, while a miss opens page 0
        // with nothing selected in the strip.
        int selectIndex = -1;
        CoverTemplateInfo cover = coverCallback.getCover();
        if (cover != null) {
            // The assignment inside the call also records the cover's category as the one to clear
            // later.
            selectIndex = TimeUtils.findSortIndex(sortList, selectedCategoryId = cover.getCategory());
        }
        // The none button is enabled only when the current cover's category was found.
        sortNoneView.setEnabled(selectIndex >= 0);

        // An empty result shows an error and keeps the old pager, although this.sortList has
        // already been cleared.
        if (sortList != null && sortList.size() > 0) {
            for (int i = 0; i < sortList.size(); i++) {
                ISortApi sort = sortList.get(i);

                this.sortList.add(sort);
                sorts.add(sort);
            }

            initPager(Math.max(0, selectIndex));

            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.data_null));
        }

        // The strip is updated in both cases, so an empty load leaves it empty.
        sortAdapter.setItems(sorts, selectIndex);
    }

    public void setCallbacks(CoverTemplateCallback callback, EditorHost editorHost) {
        this.coverCallback = callback;
        this.editorHost = editorHost;
    }

    @Override
    public int onBackPressed() {
        // Leaves edit mode before the base class handles back.
        editorHost.exitEdit(true);
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_cover_template_layout, container, false);

        // The view model is scoped to this fragment, and the observer to the view lifecycle, so
        // results stop arriving once the view is destroyed.
        viewModel = new ViewModelProvider(this).get(CoverTemplateViewModel.class);
        viewModel.getSortsLiveData().observe(getViewLifecycleOwner(), categories -> {
            onSortDataLoaded(categories);
        });
        // The category URL is set before initSortList asks for covers.
        viewModel.setCategory(typeUrl);

        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        sortNoneView = $(R.id.sort_none);
        sortNoneView.setOnClickListener(v -> onNoneSortClicked(v));

        // initView has to run first, because initSortList uses loadingView and the strip.
        initView();
        initSortList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With both adapters null, resetSelection does nothing while no view exists.
        sortAdapter = null;
        pageAdapter = null;
    }

    /**
     * 调用此方法，取消选中
     */
    public void resetSelection() {
        if (sortAdapter != null) {
            // Passing -1 clears the strip selection.
            sortAdapter.setChecked(-1);
        }

        if (pageAdapter != null) {
            pageAdapter.findSelected(selectedCategoryId, -1);
        }
    }
}
