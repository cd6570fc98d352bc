/*
 * Shows sticker categories as a horizontal tab list above a ViewPager2 of per-category pages,
 * loading both through SortModelEx from the type and data URLs given as arguments. onAttach reads
 * the arguments, and onCreateView inflates the layout, binds views and starts the request.
 * onDestroy unregisters the download receiver and recycles the model. currentPage ties tabs, pager
 * and sticker clicks together: swipes update it and select the matching tab, and tab taps move the
 * pager. A click on a downloaded sticker goes to the listener and is marked on its page; otherwise
 * the index goes back to the adapter.
 */
package com.pelvovik.demo.live.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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

public class StickerFragment extends BaseFragment {

    public interface StickerSelectListener {
        void onStickerSelected(StyleInfo style);
    }

    private StickerSelectListener listener;
    /**
     * Shared by the tab adapter, the page adapter and onPageSelected, so it is cleared and
     * refilled in place instead of being replaced.
     */
    private final ArrayList<ISortApi> stickers = new ArrayList<>();
    private EditDataPageAdapter pageAdapter;
    private RecyclerView sortList;
    private ViewPager2 viewPager;
    private SortAdapter sortAdapter;
    private SortModelEx sortModel;
    private CustomLoadingView loadingView;
    /**
     * Index of the page shown, kept in step by the page and tab callbacks and used to address page
     * fragments on sticker clicks.
     */
    private int currentPage = 0;
    private String typeUrl;
    private String dataUrl;
    private int minVersion;

    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignored once onBackPressed has cleared isActive. A missing position extra yields -1,
            // which is passed on to onStickerClicked unchanged; a matching broadcast repeats the
            // sticker click for the reported position.
            if (isActive && TextUtils.equals("Sticker_download_success", action)) {
                int index = intent.getIntExtra("downloaded_item_position", -1);
                onStickerClicked(index);
            }
        }
    };

    private void initView() {
        sortList = $(R.id.sticker_sort);
        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                // Cancel is handled as back, which also stops the download receiver from acting.
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // Retry reissues the category request only when a model exists, returning false
                // before one is created or when the URLs were empty.
                if (sortModel != null) {
                    sortModel.getApiSort(146);
                    return true;
                }
                return false;
            }
        });
    }

    private void requestData() {
        // The receiver is registered before the URL check, so it is in place even on the early
        // return; the tab list is set up before the callback fills it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("Sticker_download_success");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);
        }
        setupSortList();
        // A null or empty URL ends here with the url_null error and no model is made, so
        // reloadLoading has nothing to retry.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "stickers", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> list) {
                stickers.clear();
                stickers.addAll(list);
                // Tabs are filled with selection 0 before the empty check; an empty result goes
                // through onFailed with the data_null message and no pager is built.
                sortAdapter.setItems(stickers, 0);
                if (stickers.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                    return;
                }
                setupPager();
            }

            @Override
            public void onFailed(String msg) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(msg);
            }
        });
        sortModel.getApiSort(146);
    }

    private void setupPager() {
        // A single category needs no tabs, so the list is hidden when at most one exists.
        sortList.setVisibility(stickers.size() <= 1 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) {
            // The previous adapter's fragments are cleared before a new adapter replaces it on
            // reload.
            pageAdapter.clearFragments();
        }
        if (currentPage < 0) {
            currentPage = 0;
        }
        if (getActivity() == null) {
            return;
        }
        pageAdapter = new EditDataPageAdapter(
                this,
                stickers,
                dataUrl,
                "stickers",
                false,
                4,
                new DataSelectionFragment.OnItemSelectListener() {
                    @Override
                    public void onListChanged(int position, ArrayList data) {
                        // Only the visible page's data load dismisses the loading view; other
                        // pages loading in the background leave it up.
                        if (position == currentPage) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onItemClicked(int position, Object meta, ISortApi sortItem) {
                        onStickerClicked(position);
                    }
                }
        );
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // position indexes stickers, the same list handed to the page adapter, so tab and
                // page orders match.
                sortAdapter.selectById(stickers.get(position).getId());
                sortList.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupSortList() {
        sortList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter(getContext(), Glide.with(this));
        sortList.setAdapter(sortAdapter);
        sortAdapter.enablePoint();
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (position, id) -> onSortSelected(position, id));
    }

    private void onSortSelected(int position, String id) {
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            // The pager moves, animated, only when it shows another page.
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            // switchPage gets the old page, taken before setCurrentItem can change currentPage.
            pageAdapter.switchPage(oldPage, position);
            pageAdapter.setFragmentPosition(position, 0);
        }
        currentPage = position;
    }

    public static StickerFragment newInstance(String typeUrl, String dataUrl, int minVersion) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString("param_type_url", typeUrl);
        args.putString("param_data_url", dataUrl);
        args.putInt("param_min_ver", minVersion);
        fragment.setArguments(args);
        return fragment;
    }

    private void onStickerClicked(int index) {
        // The index is a position within the page at currentPage. Downloaded styles reach the
        // listener and have their resourceId marked on that page; others go back through
        // setFragmentValue.
        StyleInfo style = (StyleInfo) pageAdapter.getFragmentValue(currentPage, index);
        if (style.isdownloaded) {
            if (listener != null) {
                listener.onStickerSelected(style);
            }
            pageAdapter.setFragmentMark(currentPage, style.resourceId);
        } else {
            pageAdapter.setFragmentValue(currentPage, index);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            typeUrl = getArguments().getString("param_type_url");
            dataUrl = getArguments().getString("param_data_url");
            minVersion = getArguments().getInt("param_min_ver");
        }
    }

    @Override
    public int onBackPressed() {
        // Clearing isActive stops the download receiver from acting after back.
        isActive = false;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_room_sticker, container, false);
        initView();
        requestData();
        return rootView;
    }

    public void setListener(StickerSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        }
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the mark reset is posted so it runs after pending view work on the
        // pager.
        if (!hidden && pageAdapter != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    pageAdapter.setFragmentMark(currentPage, "0");
                }
            });
        }
    }
}
