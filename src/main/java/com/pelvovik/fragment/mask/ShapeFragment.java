/*
 * Shows mask shape categories fetched from the server as a horizontal tab list above a ViewPager2
 * with one page per category. Tabs and pages are kept in the same order, so a tab index and a page
 * index refer to the same category. loadSortData reads the two URLs from the SDK's UI
 * configuration and asks SortModelEx for the categories. Only after they arrive does it build the
 * pager, whose pages are ShapeItemFragment instances created up front and given the same selection
 * host. Tapping a tab moves the pager, swiping the pager highlights the tab, and the loading view
 * shows errors and can retry the request.
 */
package com.pelvovik.fragment.mask;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;

public class ShapeFragment extends BaseFragment {

    private RecyclerView categoryRecycler;
    private ViewPager2 viewPager;
    private SortAdapter sortAdapter;
    /**
     * Category list shared by the tab adapter, the pager adapter's constructor and the page-change
     * callback; it is refilled in place when categories load.
     */
    private final ArrayList<ISortApi> shapes = new ArrayList<>();
    private SortCategoryCallback selectionHost;
    private ShapePagerAdapter pagerAdapter;
    /**
     * Index of the page last selected, used to restore the pager position and as the old index
     * given to switchPage.
     */
    private int currentPage = 0;
    private CustomLoadingView loadingView;
    private SortModelEx sortModel;

    /**
     * initView must run first because initSortList uses the recycler it finds. When either URL is
     * empty no request is made and an error is shown with sortModel left null, so the loading
     * view's retry does nothing.
     */
    private void loadSortData() {
        initView();
        initSortList();
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        final String resTypeUrl = config.mResTypeUrl;
        final String effectUrl = config.mEffectUrl;
        if (TextUtils.isEmpty(resTypeUrl) || TextUtils.isEmpty(effectUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModelEx(getContext(), resTypeUrl, effectUrl,
                    "mask_shape", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                    // The tab list is updated even when the result is empty; an empty result is
                    // then reported as a failure instead of building a pager.
                    shapes.clear();
                    shapes.addAll(sorts);
                    sortAdapter.setItems(shapes, 0);
                    if (shapes.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        loadingView.setVisibility(View.GONE);
                        initPager();
                    }
                }

                @Override
                public void onFailed(String message) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(message);
                }
            });
            sortModel.getApiSort();
        }
    }

    /**
     * Starts with the current, possibly empty, shapes list; the loaded categories are set later
     * from the load callback.
     */
    private void initSortList() {
        sortAdapter = new SortAdapter(Glide.with(ShapeFragment.this), context);
        categoryRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (integer, sortName) -> onSortSelected(integer, sortName));
        sortAdapter.setItems(shapes, 0);
    }

    private void initPager() {
        // Pages are built from shapes as it is at this moment, so this must follow a successful
        // load.
        pagerAdapter = new ShapePagerAdapter(this, selectionHost);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // The limit equals the page count, so every page is kept alongside the visible one instead
        // of being recreated.
        viewPager.setOffscreenPageLimit(pagerAdapter.getItemCount());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
                sortAdapter.selectById(shapes.get(position).getId());
                // The first two positions scroll the tab list to the same index; later ones scroll
                // one further, e.g. page 3 scrolls to tab 4.
                if (position <= 1) {
                    categoryRecycler.scrollToPosition(position);
                } else {
                    categoryRecycler.scrollToPosition(position + 1);
                }
            }
        });
    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(view -> onBackClick(view));
        categoryRecycler = $(R.id.rv_sort);
        viewPager = $(R.id.viewPager);

        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // Retry is only possible once a model exists; returning false reports that nothing
                // was reloaded.
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called when a tab is tapped; the pager is moved, with animation, only if it is not already
     * on that page.
     */
    private void onSortSelected(int index, String name) {
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
        if (pagerAdapter != null) {
            // Uses the index saved before the page change, so switchPage receives the old index.
            pagerAdapter.switchPage(oldPage, index);
        }
        currentPage = index;
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    public static ShapeFragment newInstance() {
        return new ShapeFragment();
    }

    public void setSelectionHost(SortCategoryCallback host) {
        this.selectionHost = host;
    }

    @Override
    public int onBackPressed() {
        // The host's cancel is the only effect; returns -1 in every case.
        if (selectionHost != null) {
            selectionHost.cancel();
        }
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_mask_shape, container, false);
        loadSortData();
        return rootView;
    }

    /**
     * On being shown again, every page re-syncs its checked item with the host, so a selection
     * made elsewhere is reflected.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (pagerAdapter != null) {
                pagerAdapter.refreshChecks();
            }
        }
    }

    /**
     * Holds one pre-built page per category. createFragment hands back those instances instead of
     * new ones, so the host and sort set in the constructor reach each page.
     */
    private class ShapePagerAdapter extends FragmentStateAdapter {

        private final ArrayList<ShapeItemFragment> fragments = new ArrayList<>();

        public ShapePagerAdapter(@NonNull Fragment fragment, SortCategoryCallback host) {
            super(fragment);
            for (ISortApi sort : shapes) {
                ShapeItemFragment itemFragment = ShapeItemFragment.newInstance();
                itemFragment.setSelectionHost(host);
                itemFragment.setArguments(sort, true);
                fragments.add(itemFragment);
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        public void refreshChecks() {
            for (ShapeItemFragment fragment : fragments) {
                fragment.refreshSelection();
            }
        }

        /**
         * Both indices are clamped into the list, e.g. with five pages -1 becomes 0 and 7 becomes
         * 4. The old page then gets onPause and the new one onResume, called directly; with an
         * empty list the range checks on currentIndex skip both calls.
         */
        public void switchPage(int oldIndex, int currentIndex) {
            if (oldIndex < 0) {
                oldIndex = 0;
            } else if (oldIndex >= fragments.size()) {
                oldIndex = fragments.size() - 1;
            }
            if (currentIndex < 0) {
                currentIndex = 0;
            } else if (currentIndex >= fragments.size()) {
                currentIndex = fragments.size() - 1;
            }
            if (currentIndex >= 0 && currentIndex < fragments.size()) {
                ShapeItemFragment prevFragment = fragments.get(oldIndex);
                if (prevFragment != null) {
                    prevFragment.onPause();
                }
            }
            if (currentIndex >= 0 && currentIndex < fragments.size()) {
                ShapeItemFragment currentFragment = fragments.get(currentIndex);
                if (currentFragment != null) {
                    currentFragment.onResume();
                }
            }
        }
    }
}
