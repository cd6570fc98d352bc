/*
 * Shows subtitle bubble styles by category: a horizontal tab list of categories above a ViewPager2
 * with one page of styles per category. On view creation it asks SortModelEx for the categories
 * and fills sortItems. The pager adapter is built from that same list, so tab positions, pager
 * positions and sortItems indices line up. Tab taps, page swipes and item clicks keep
 * selectedIndex and selectedId in step, and a style click is reported through BubbleListener. Ids
 * given to setInitialIds are stored and applied by selectAndScroll once the current category's
 * styles arrive.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

/**
 * 字幕样式
 */
public class SubtitleBubbleFragment extends BaseFragment {
    /**
     * typeUrl, subUrl and minVersion come from the arguments bundle in onAttach.
     */
    private String typeUrl;
    private String subUrl;
    private int minVersion;
    private RecyclerView sortList;
    private SortAdapter sortAdapter;
    private ViewPager2 dataPager;
    private EditDataPageAdapter pageAdapter;
    private SortModelEx sortModel;
    /**
     * Id of the current category, or of the clicked style after an item click.
     */
    private String selectedId;
    /**
     * Position of the current category in sortItems, in the tab list and in the pager.
     */
    private int selectedIndex;
    private CustomLoadingView loadingView;
    /**
     * Category to show first; when null, selectAndScroll takes the first category.
     */
    private String initialId;
    /**
     * Style mark for the initial page; when null, initialId is searched on page 0 instead.
     */
    private String initialTag;
    private BubbleListener bubbleListener;
    /**
     * Shared list: the tabs, the pager adapter and the page callbacks all index into it.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    /**
     * Set when the first style of the shown category is not downloaded and is selected
     * automatically; onItemClicked then consumes the matching click.
     */
    private boolean pendingFirstSelect = false;
    private boolean isPad = false;
    /**
     * Styles per page: 4 on phones and 5 on pads, set in onCreateView.
     */
    private int pageItemCount = 4;

    private void initView() {
        sortList = $(R.id.rv_sort);
        dataPager = $(R.id.vp_data);
        loadingView = $(R.id.loading);
        loadingView.setBackground(ContextCompat.getColor(getContext(), R.color.fragment_bg));
        loadingView.setHideCancel(true);
    }

    private void loadSortData() {
        sortList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortList.setAdapter(sortAdapter);
        // Tab taps go to onSortSelected with the position and the category id.
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (pos, id) -> onSortSelected(pos, id));
        sortModel = new SortModelEx(getContext(), typeUrl, subUrl, "sub_title", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> lst) {
                // A null list is reported as a failure; an empty one still clears sortItems and
                // builds an empty pager.
                if (lst != null) {
                    sortItems.clear();
                    if (lst.size() > 0) {
                        sortItems.addAll(lst);
                    }
                    // The tabs are filled with position 0 checked before showSortData picks the
                    // initial category.
                    sortAdapter.setItems(sortItems, 0);
                    showSortData(sortItems);

                } else {
                    loadingView.loadError();
                    if (bubbleListener != null)
                        bubbleListener.onFailed();
                }
            }

            @Override
            public void onFailed(String err) {
                loadingView.loadError(err);
                if (bubbleListener != null)
                    bubbleListener.onFailed();
            }
        });
        // Starts the request; the callback later fills the views.
        sortModel.getApiSort(minVersion);
    }

    private void showSortData(ArrayList<ISortApi> list) {
        // Reset before the added check, so even a detached fragment starts at 0.
        selectedIndex = 0;
        if (!isAdded()) {
            return;
        }
        if (list == null) {

            return;
        }
        //单个分类 隐藏
        sortList.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
        // Old page fragments are dropped before a new adapter replaces them.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        sortAdapter.selectById(initialId);
        selectedIndex = sortAdapter.getChecked();
        // A negative value means initialId matched no tab, so the first category is used.
        if (selectedIndex < 0)
            selectedIndex = 0;
        pageAdapter = new EditDataPageAdapter(this, list, subUrl, "sub_title", false, pageItemCount, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onListChanged(int pos, ArrayList data) {
                // Only the page being shown reacts here; data for other preloaded pages is
                // ignored.
                if (pos == selectedIndex) {
                    StyleInfo styleInfo = (StyleInfo) pageAdapter.getFragmentValue(pos, 0);
                    //未下载时
                    if (styleInfo != null && !styleInfo.isdownloaded) {
                        pendingFirstSelect = true;
                        pageAdapter.setFragmentValue(pos, 0);
                    }
                    // Reports success and applies the initial ids, then hides the loading view.
                    selectedId = sortItems.get(pos).getId();
                    if (bubbleListener != null) {
                        bubbleListener.onSuccess();
                    }

                    selectAndScroll();
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemClicked(int pageIndex, Object o, ISortApi info) {
                // Consumes once the click for the current category that pairs with
                // setFragmentValue(pos, 0), so the listener is not told about that selection.
                if (pendingFirstSelect && pageIndex == 0) {
                    ISortApi sortInfo = sortAdapter.getItem(selectedIndex);
                    if (sortInfo.getId().equals(info.getId())) {
                        pendingFirstSelect = false;
                        return;
                    }

                }
                // Marks the clicked style on its page; the reported style is looked up by the
                // current category and pageIndex.
                pageAdapter.findSelected(info.getId(), pageIndex);
                selectedId = info.getId();
                StyleInfo styleInfo = (StyleInfo) pageAdapter.getFragmentValue(selectedIndex, pageIndex);
                if (bubbleListener != null) {
                    bubbleListener.onStyleSelected(styleInfo);
                }
            }

        });
        dataPager.setAdapter(pageAdapter);
        dataPager.setCurrentItem(selectedIndex, false);
        // ViewPager2 rejects limits below 1 other than its default, so an empty list still gives
        // 1; otherwise every category page is kept alive.
        dataPager.setOffscreenPageLimit(Math.max(1, list.size()));
        dataPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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
                // Keeps the tabs in step with swipes: the new page's category becomes the checked
                // tab and is scrolled into view.
                selectedIndex = position;

                selectedId = sortItems.get(position).getId();
                sortAdapter.selectById(selectedId);
                sortList.scrollToPosition(position);
            }
        });
    }

    private void onSortSelected(int pos, String id) {
        selectedId = id;
        // switchPage needs the old index, so it is kept before the pager moves.
        int oldIndex = selectedIndex;
        // Skipped when the pager is already at pos, so no page-change callback fires then.
        if (dataPager.getCurrentItem() != pos) {
            dataPager.setCurrentItem(pos, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchPage(oldIndex, pos);
            pageAdapter.setFragmentPosition(pos, 0);
        }
        selectedIndex = pos;
    }


    /**
     * Posted from selectAndScroll, so it runs after the pager adapter has switched pages.
     */
    private void scrollToInitial() {
        dataPager.setCurrentItem(selectedIndex, false);
        if (initialTag == null) {
            pageAdapter.findSelected(initialId, 0);
        } else {
            pageAdapter.setFragmentMark(selectedIndex, initialTag);
        }
    }

    public static SubtitleBubbleFragment newInstance(String typeUrl, String downloadUrl, int minVer) {
        SubtitleBubbleFragment fragment = new SubtitleBubbleFragment();
        Bundle args = new Bundle();
        args.putString("param_typeUrl", typeUrl);
        args.putString("param_subUrl", downloadUrl);
        args.putInt("param_min_ver", minVer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 滚动到初始位置
     */
    private void selectAndScroll() {
        // Before the first load there is no pager adapter; the ids stay stored and are applied
        // from onListChanged.
        if (pageAdapter == null) {
            return;
        }
        if (initialId == null) {
            initialId = sortAdapter.getItem(0).getId();
        }

        sortAdapter.selectById(initialId);
        int checked = sortAdapter.getChecked();
        if (checked < 0)
            checked = 0;
        // switchPage gets the old index before selectedIndex is overwritten.
        pageAdapter.switchPage(selectedIndex, checked);
        selectedIndex = checked;
        sortList.scrollToPosition(selectedIndex);
        dataPager.post(() -> scrollToInitial());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle arguments = getArguments();
        if (arguments != null) {
            typeUrl = arguments.getString("param_typeUrl");
            subUrl = arguments.getString("param_subUrl");
            // getInt gives 0 when the key is absent, and with no bundle at all both URLs stay
            // null.
            minVersion = arguments.getInt("param_min_ver");

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();

        if (isPad) {
            pageItemCount = 5;
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_bubble, container, false);

        } else {
            pageItemCount = 4;
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_bubble, container, false);

        }
        initView();
        // loadSortData needs sortList, so initView runs first.
        loadSortData();
        return rootView;
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    /**
     * sortId names the category and styleId the mark for a style in it. They apply at once if data
     * is loaded, otherwise when the current category's styles arrive.
     */
    public void setInitialIds(String sortId, String styleId) {
        initialId = sortId;
        initialTag = styleId;
        selectAndScroll();

    }

    public void setBubbleListener(BubbleListener listener) {
        bubbleListener = listener;
    }

    /**
     * onSuccess fires when the current category's styles arrive, onFailed on a load error, and
     * onStyleSelected with the clicked style.
     */
    public interface BubbleListener {


        void onSuccess();

        void onFailed();

        void onStyleSelected(StyleInfo selectedStyle);
    }
}
