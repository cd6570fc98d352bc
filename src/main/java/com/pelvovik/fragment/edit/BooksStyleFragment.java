/*
 * Shows a horizontal category strip above a ViewPager2 of per-category item pages, loaded from the
 * two URLs passed as arguments, and hands a chosen image to the hosting editor. onCreateView runs
 * initView and then initSortList. initSortList asks SortModelEx for the categories, and its
 * callback fills sortDatas and builds the page adapter, so pages exist only after a non-empty
 * category load. Category clicks and page swipes are kept in step through currentPosition and
 * selectedSortId, with strip positions offset by one from page positions. Picking an item whose
 * local file exists, or a picture returned by SelectMediaActivity, applies it through EditorHost
 * and leaves edit mode.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;

import java.util.ArrayList;

public class BooksStyleFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; used to bind the player, apply an image and exit edit mode.
     */
    private EditorHost editorListener;

    private CustomLoadingView loadingView;
    private ViewPager2 pageViewPager;
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private RecyclerView sortRecyclerView;

    /**
     * One list shared by SortAdapter and EditDataPageAdapter; it is cleared and refilled in place
     * on each category load, so both adapters read the same contents.
     */
    private final ArrayList<ISortApi> sortDatas = new ArrayList<>();
    private SortModelEx sortModel;

    private String typeUrl;
    private String dataUrl;
    /**
     * Read from "param_min_ver", which newInstance does not put into the arguments, so
     * Bundle.getInt yields 0 unless a caller adds that key.
     */
    private int minVersion;


    /**
     * Page index of the visible page, written by onPageSelected, onSortSelected and
     * resetToFirstPage; onListChanged compares against it to decide which page may hide the
     * loading view.
     */
    private int currentPosition = 0;

    /**
     * Item index inside the current page from the last item click; paired with currentPosition to
     * look up the clicked ImageBean.
     */
    private int selectedPosition;

    private String selectedSortId;

    private String path;

    private void initView() {
        sortRecyclerView = findView(R.id.rv_sort);
        pageViewPager = findView(R.id.viewpager);

        loadingView = findView(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // A retry is possible only once initSortList created the model, which needs both
                // URLs non-empty; otherwise the loading view is told nothing was reloaded.
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }
        });
        findView(R.id.ivNone).setOnClickListener(BooksStyleFragment.this::onAddImageClick);

    }

    /**
     * Runs posted from onHiddenChanged whenever the fragment is shown again with pages already
     * built.
     */
    private void resetToFirstPage() {
        if (sortAdapter == null) return;
        // 重置选中的分组
        sortAdapter.selectPosition(1);
        sortRecyclerView.scrollToPosition(0);

        // 重置到第一页
        int oldPosition = currentPosition;
        pageViewPager.setCurrentItem(0, true);
        // The old page is kept before setCurrentItem, whose page callback resets currentPosition,
        // so switchPage gets old → 0.
        pageAdapter.switchPage(oldPosition, 0);

        // 重置选中状态
        selectedSortId = sortAdapter.getSelectedId();
        // The same -1 item position that onAddImageClick passes.
        pageAdapter.findSelected(selectedSortId, -1);
        pageAdapter.setFragmentPosition(0, 0);

        currentPosition = 0;
    }
    private void initSortList() {
        sortAdapter = new SortAdapter(Glide.with(BooksStyleFragment.this), this.getContext());
        sortRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this.getContext(), RecyclerView.HORIZONTAL, false));
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, id) -> onSortSelected(position, (String) id));
        // Binds the still-empty list first, so the strip has an adapter before the network result
        // arrives.
        sortAdapter.setItems(sortDatas, 1);

        // Without both URLs no model is created, so the error shown here cannot be retried through
        // reloadLoading.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        sortModel = new SortModelEx(this.getContext(), typeUrl, dataUrl, "books_style", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sortInfos) {
                sortDatas.clear();
                if (null != sortInfos && sortInfos.size() > 0) {
                    sortDatas.addAll(sortInfos);
                }
                sortAdapter.setItems(sortDatas, 1);
                // An empty result goes to the same error path as a failed load, and no pages are
                // built.
                if (sortDatas.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    initPageAdapter();
                }
            }

            @Override
            public void onFailed(String msg) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(msg);
            }
        });
        sortModel.getApiSort(minVersion);
    }

    /**
     * Runs after every successful category load, dropping the previous adapter's fragments before
     * a new adapter replaces it.
     */
    private void initPageAdapter() {
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        currentPosition = 0;
        pageAdapter = new EditDataPageAdapter(this, sortDatas, dataUrl, "books_style", false, 5, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onListChanged(int position, ArrayList listDatas) {
                // Only the visible page's list hides the loading view; a background page finishing
                // first leaves it showing.
                if (position == currentPosition) {
                    loadingView.setVisibility(View.GONE);
                    selectedSortId = sortDatas.get(position).getId();
                }
            }

            @Override
            public void onItemClicked(int position, Object itemData, ISortApi sortInfo) {
                // Here position is the item index within the page, not a page index.
                pageAdapter.findSelected(sortInfo.getId(),position );
                selectedSortId = sortInfo.getId();
                path = selectedSortId;
                selectedPosition = position;
                applySelectedImage();
            }
        });
        // Needs editorListener, so it depends on onAttach having run.
        pageAdapter.bindPlayer(editorListener.getEditor(),editorListener.getEditorVideo());
        pageViewPager.setAdapter(pageAdapter);
        pageViewPager.setCurrentItem(currentPosition, false);
        // Keeps every category page alive; the value is at least 1 because an empty list never
        // reaches this method.
        pageViewPager.setOffscreenPageLimit(sortDatas.size());
        pageViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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
                currentPosition = position;
                selectedSortId = sortDatas.get(position).getId();
                sortAdapter.selectById(selectedSortId);

                // Pages 0 and 1 scroll the strip to the same index, later pages to one past it,
                // e.g. page 3 scrolls to strip index 4.
                if (position <= 1) {
                    sortRecyclerView.scrollToPosition(position);
                } else {
                    sortRecyclerView.scrollToPosition(position + 1);
                }
            }
        });
    }

    /**
     * Strip positions are one higher than page positions, so strip item 3 maps to page 2. The old
     * page is read before setCurrentItem, because the page callback can overwrite currentPosition.
     */
    private void onSortSelected(int position, String categoryId) {
        position -= 1;
        selectedSortId = categoryId;
        int oldPosition = currentPosition;
        if (pageViewPager.getCurrentItem() != position) {
            pageViewPager.setCurrentItem(position, true);
        }
        if (null != pageAdapter) {
            // This gets the previous page, kept before setCurrentItem updated currentPosition.
            pageAdapter.switchPage(oldPosition, position);
            pageAdapter.setFragmentPosition(position, 0);
        }
        currentPosition = position;
    }

    private void onAddImageClick(View v) {
        if (null != pageAdapter) {
            pageAdapter.findSelected(selectedSortId,-1);
        }
        // Request code 200 is the one onActivityResult accepts.
        SelectMediaActivity.openForResult(this.getContext(),true, 2, 1, 200);
    }

    /**
     * Only the two URLs are stored; minVersion stays at its default of 0.
     */
    public static BooksStyleFragment newInstance(String typeUrl, String dataUrl) {
        BooksStyleFragment fragment = new BooksStyleFragment();
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 应用已选择的图片
     */
    private void applySelectedImage() {
        sortAdapter.selectById(selectedSortId);
        // Looks up the clicked item's ImageBean. If its local file exists, it is applied and edit
        // mode ends. Otherwise the page adapter is asked to handle that page and item instead.
        ImageBean imageInfo = (ImageBean) pageAdapter.getFragmentValue(currentPosition,selectedPosition);
        if (FileUtils.isExist(imageInfo.getLocalPath())) {
            editorListener.applyImage(imageInfo.getLocalPath());
            editorListener.exitEdit(false);
        } else {
            pageAdapter.setFragmentValue(currentPosition,selectedPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 200 with data is used, and only the first path in
        // "album_result" is applied.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra("album_result");
            if (results != null && results.size() > 0) {
                editorListener.applyImage(results.get(0));
                editorListener.exitEdit(false);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement EditorHost.
        editorListener = (EditorHost) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
            minVersion = getArguments().getInt("param_min_ver");
        }
    }

    @Override
    public int onBackPressed() {
        editorListener.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_books_style, container, false);
        // The confirm button takes the same path as back: exit edit mode.
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        TextView titleTextView = findView(R.id.tvTitle);
        titleTextView.setText(R.string.vemultitrack_books);

        initView();
        initSortList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortModel != null) {
            // Releases the category model when the fragment is destroyed; sortModel is null if the
            // URLs were missing.
            sortModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden && pageAdapter != null) {
                // Posting defers the reset until the pager has handled its pending work after the
                // fragment becomes visible.
                pageViewPager.post(() -> resetToFirstPage());
        }
    }
}
