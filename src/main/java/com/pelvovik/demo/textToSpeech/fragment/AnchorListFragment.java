/*
 * Shows the voice list, grouped into categories. SortModelEx loads the categories from typeUrl and
 * dataUrl, and they fill both a horizontal tab strip (TTSSortAdapter) and a ViewPager2 whose pages
 * come from TTSDataPageAdapter. Tab clicks and page swipes keep each other in step through
 * currentPosition. Picking a voice hands it to the AnchorHost and closes the screen through
 * onBackPressed, which also calls onSure on the host. onAttach must run first so that the host and
 * URLs are set, then onViewCreated starts the load, and the pager is built only once a non-empty
 * list arrives.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.adapter.TTSDataPageAdapter;
import com.pelvovik.demo.textToSpeech.adapter.TTSSortAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

/**
 *
 *功  能：主播列表
 */
public class AnchorListFragment extends BaseFragment {

    private TextView backView;
    /**
     * One list instance is passed to both adapters, so each load clears and refills it instead of
     * replacing it.
     */
    private ArrayList<ISortApi> anchorList = new ArrayList<>();
    private RecyclerView sortRecycler;
    private TTSSortAdapter sortAdapter;
    private ViewPager2 viewPager;
    private SortModelEx sortModel;
    /**
     * Index of the shown category. Page swipes and tab clicks update it, and clearOthersCallbacks
     * and pauseFragment read it.
     */
    private int currentPosition = 0;
    private TTSDataPageAdapter pageAdapter;
    private CustomLoadingView loadingView;

    /**
     * Set in onAttach. onBackPressed checks it for null, but the pager callbacks use it directly.
     */
    private AnchorHost listener;

    /**
     * Both URLs are read from the arguments in onAttach. If either is null or empty, initView
     * shows an error and never starts a load.
     */
    private String typeUrl;
    private String dataUrl;

    /**
     * Called only from onSortsLoaded when the list is non-empty. It does nothing once the fragment
     * has no activity. Any earlier adapter gets clearFragments() before it is replaced, so a
     * second load does not leave the old one behind.
     */
    private void initPager() {
        if (getActivity() == null) {
            return;
        }
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        pageAdapter = new TTSDataPageAdapter(this, anchorList, dataUrl, "edge_tts_language", new TTSDataSelectionFragment.SelectionListener() {
            @Override
            public void onItemClick(int position, Object dataNode, ISortApi sortInfo) {
                // The cast throws ClassCastException if the page reports anything other than an
                // ItemVoice.
                ItemVoice voice = (ItemVoice) dataNode;
                listener.selectVoice(voice);
                // The host gets the voice first, then the other pages are told to drop callbacks,
                // keeping only the current page's, and only after that does the screen close.
                pageAdapter.clearOthersCallbacks(currentPosition);
                onBackPressed();
            }

            @Override
            public void onSpecialItemClick(int position, Object dataNode, ISortApi sortInfo) {
            }

            @Override
            public ItemVoice getSelectedVoice() {
                return listener.getSelectedVoice();
            }

            @Override
            public void onListUpdated(int position, ArrayList currentList) {

            }

            @Override
            public String getKeyword() {
                return listener.getPreviewText();
            }
        });
        viewPager.setAdapter(pageAdapter);
        // The limit equals the page count, so every category page stays alive; 6 categories give a
        // limit of 6. The list is non-empty here, so the value is at least 1, as ViewPager2
        // requires.
        viewPager.setOffscreenPageLimit(anchorList.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // A swipe marks the matching tab, scrolls the strip to it and records the index.
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setChecked(position);
                sortRecycler.smoothScrollToPosition(position);
                currentPosition = position;
            }
        });
    }

    private void initView() {
        backView = $(R.id.tv_back);
        backView.setOnClickListener(v -> onBackClick(v));

        backView.setText(getResources().getString(R.string.vemultitrack_tts_anchor_list));

        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);

        sortRecycler = $(R.id.rv_sort);
        sortRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new TTSSortAdapter(context);
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((index, sortInfo) -> {
            onSortSelected(index, sortInfo);
        });

        // With a missing URL, the error is shown with false as the second argument, and no loader
        // is created.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "edge_tts_language", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> sortList) {
                    // The list is cleared first so that a repeated callback does not duplicate
                    // tabs. A null or empty result leaves the list empty, and the tabs are still
                    // refreshed.
                    anchorList.clear();
                    if (sortList != null && sortList.size() > 0) {
                        anchorList.addAll(sortList);
                    }
                    sortAdapter.setSorts(anchorList, 0);
                    if (anchorList.size() > 0) {
                        loadingView.setVisibility(View.GONE);
                        initPager();
                    } else {
                        // An empty result goes through the same error path as a failed request,
                        // with the data_null message.
                        onFailed(getString(R.string.data_null));
                    }
                }

                @Override
                public void onFailed(String error) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(error);
                }
            });
            // Starts the load; the results arrive in the callback above.
            sortModel.getApiSort();
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * The old index is saved before setCurrentItem, because switching pages can fire
     * onPageSelected, which overwrites currentPosition. swapFragments then gets the real previous
     * page, for example 0 when moving from tab 0 to tab 3.
     */
    private void onSortSelected(int index, Object data) {
        sortRecycler.smoothScrollToPosition(index);
        int previousPosition = currentPosition;
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
        if (pageAdapter != null) {
            pageAdapter.swapFragments(previousPosition, index);
            pageAdapter.selectFragment(index, 0);
        }
        currentPosition = index;
    }

    /**
     * The URLs are stored under the same keys that onAttach reads back.
     */
    public static AnchorListFragment newInstance(String typeUrl, String dataUrl) {
        Bundle args = new Bundle();
        args.putString("type_url", typeUrl);
        args.putString("data_url", dataUrl);

        AnchorListFragment fragment = new AnchorListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting the host context to AnchorHost means any host activity that does not implement AnchorHost fails
        // here with ClassCastException.
        this.listener = (AnchorHost) context;
        // Without arguments, both URLs stay null and initView takes the error path.
        if (getArguments() != null) {
            this.typeUrl = getArguments().getString("type_url");
            this.dataUrl = getArguments().getString("data_url");
        }
    }


    @Override
    public int onBackPressed() {
        // The host is notified before the base class handles back, and the base result is returned
        // unchanged.
        if (listener != null) {
            listener.onSure();
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_anchor_list, container, false);
        return this.rootView;
    }


    /**
     * Only hiding is handled; the visible page is paused, and nothing resumes it here when the
     * fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (pageAdapter != null) {
                pageAdapter.pauseFragment(currentPosition);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs here because its view lookups need the view that onCreateView inflated.
        initView();
    }
}
