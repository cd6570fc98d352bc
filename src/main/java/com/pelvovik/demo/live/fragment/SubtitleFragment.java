/*
 * Loads subtitle style categories through SortModelEx and shows them as tabs over a ViewPager2 of
 * style pages. The request passes minVersion from the arguments. The listener hears onSuccess when
 * the shown page's data arrives, onFailed on a null list or load error, and onStyleSelected for
 * each handled click. currentPage links swipes, tab taps and clicks, and the offscreen limit
 * equals the category count.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

public class SubtitleFragment extends BaseFragment {

    public interface SubtitleSelectListener {
        void onStyleSelected(StyleInfo style);

        void onFailed();

        void onSuccess();
    }

    private int minVersion;
    private String typeUrl = null;
    private String dataUrl = null;
    private RecyclerView sortList;
    private ViewPager2 viewPager;
    private SortAdapter sortAdapter;
    private EditDataPageAdapter pageAdapter;
    private int currentPage = 0;
    private SubtitleSelectListener listener;
    private final ArrayList<ISortApi> subtitles = new ArrayList<>();
    private CustomLoadingView loadingView;
    /**
     * While set, the next click at position 0 whose item id matches the first tab's id is
     * swallowed once and clears the flag.
     */
    private boolean skipFirst = false;

    private void initView() {
        sortList = $(R.id.rv_sort);
        viewPager = $(R.id.vp_data);
        loadingView = $(R.id.loading);
        Context context = getContext();
        if (context != null) {
            // The loading view gets the fragment background and hides its cancel button; both are
            // skipped without a context.
            loadingView.setBackground(ContextCompat.getColor(context, R.color.fragment_bg));
            loadingView.setHideCancel(true);
        }
    }

    private void requestData() {
        sortList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortList.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (position, id) -> onSortSelected(position, id));
        
        SortModelEx sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "sub_title", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> list) {
                // A null list counts as failure; an empty list still clears subtitles and builds a
                // pager with the tabs hidden.
                if (list != null) {
                    subtitles.clear();
                    if (list.size() > 0) {
                        subtitles.addAll(list);
                    }
                    sortAdapter.setItems(subtitles, 0);
                    setupPager(subtitles);
                } else {
                    loadingView.loadError();
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                loadingView.loadError(errorMsg);
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });
        // With no arguments bundle, minVersion keeps the int default of 0.
        sortModel.getApiSort(minVersion);
    }

    private void setupPager(ArrayList<ISortApi> list) {
        // currentPage resets before the guards, so an early return still leaves the first page as
        // current.
        currentPage = 0;
        if (!isAdded() || list == null) {
            return;
        }
        sortList.setVisibility(list.size() <= 1 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        if (getActivity() == null) {
            return;
        }
        pageAdapter = new EditDataPageAdapter(
                this,
                list,
                dataUrl,
                "sub_title",
                false,
                4,
                new DataSelectionFragment.OnItemSelectListener() {
                    @Override
                    public void onListChanged(int position, ArrayList data) {
                        // Only the shown page's load resets its mark, reports success and hides
                        // the loading view.
                        if (position == currentPage) {
                            pageAdapter.setFragmentMark(currentPage, "0");
                            if (listener != null) {
                                listener.onSuccess();
                            }
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onItemClicked(int position, Object meta, ISortApi sortItem) {
                        if (skipFirst && position == 0 && sortAdapter.getItem(0).getId().equals(sortItem.getId())) {
                            skipFirst = false;
                            return;
                        }
                        // The adapter locates the clicked id and position, the style at that
                        // position on the current page goes to the listener, then that page's mark
                        // is reset to "0".
                        pageAdapter.findSelected(sortItem.getId(), position);
                        StyleInfo style = (StyleInfo) pageAdapter.getFragmentValue(currentPage, position);
                        if (listener != null) {
                            listener.onStyleSelected(style);
                        }
                        pageAdapter.setFragmentMark(currentPage, "0");
                    }
                }
        );
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // ViewPager2 rejects a limit of 0
        if (list.size() > 0) {
            // With as many offscreen pages as categories, ViewPager2 keeps every page around the
            // current one alive instead of recreating it on swipe.
            viewPager.setOffscreenPageLimit(list.size());
        }
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // subtitles is the same list passed to setupPager, so position indexes it
                // directly.
                sortAdapter.selectById(subtitles.get(position).getId());
                sortList.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    private void onSortSelected(int position, String id) {
        int oldPage = currentPage;
        // The pager moves, animated, only when it shows another page.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            // The old page is captured before setCurrentItem's callback overwrites currentPage.
            pageAdapter.switchPage(oldPage, position);
            pageAdapter.setFragmentPosition(position, 0);
        }
        currentPage = position;
    }

    public static SubtitleFragment newInstance(String typeUrl, String dataUrl, int minVersion) {
        SubtitleFragment fragment = new SubtitleFragment();
        Bundle args = new Bundle();
        args.putString("param_typeUrl", typeUrl);
        args.putString("param_subUrl", dataUrl);
        args.putInt("param_min_ver", minVersion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Reads the same keys newInstance writes.
            typeUrl = bundle.getString("param_typeUrl");
            dataUrl = bundle.getString("param_subUrl");
            minVersion = bundle.getInt("param_min_ver");
        }
    }

    @Override
    public int onBackPressed() {
        // Returns -1 without changing any state.
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_room_subtitle, container, false);
        initView();
        requestData();
        return rootView;
    }

    public void setListener(SubtitleSelectListener listener) {
        this.listener = listener;
    }
}
