/*
 * Shows a music picker with a category bar over a ViewPager2 holding one page per category.
 * Categories of type "cloud_music" are fetched through SortModelEx from the "type" and "data"
 * arguments; without both, only a single local page with ID "-1" is offered. MusicPageAdapter
 * prebuilds every page, cloud categories as CloudSoundFragment and the "-1" entry as
 * LocalFragment, and both pass picked audio to onMusicPicked. That method turns the pick into a
 * Music limited to its start and end, gives it to the host's OnMusicSelectListener and closes
 * through OnSureListener. Bar position and page index are the same number here, and currentPage
 * tracks the page last switched to.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.fragment.LocalFragment;
import com.pelvovik.listener.MusicCallback;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.model.SortModelEx;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

public class RecorderMusicFragment extends BaseFragment {

    private RecyclerView sortRecycler;
    private SortAdapter sortAdapter;
    private SortModelEx sortModel;
    private ViewPager2 viewPager;
    private MusicPageAdapter pageAdapter;
    private CustomLoadingView loadingView;

    /**
     * Index of the page last switched to; bar and pager share this index.
     */
    private int currentPage;
    private OnSureListener listener;
    /**
     * Starts the trim screen for a video chosen on the local page.
     */
    private ActivityResultLauncher resultLauncher;
    private String typeUrl;
    private String dataUrl;
    private OnMusicSelectListener musicListener;

    /**
     * Categories shown in the bar; MusicPageAdapter builds its pages from this list when
     * constructed.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recorder_music;
    }

    /**
     * The loading view's cancel is hidden; retry refetches when a model exists and returns false
     * otherwise.
     */
    @Override
    public void initView(View contentView) {
        $(R.id.iv_sure).setOnClickListener(this::onCloseClicked);
        sortRecycler = (RecyclerView) $(R.id.rv_sort_sound);
        viewPager = (ViewPager2) $(R.id.viewpager);
        loadingView = (CustomLoadingView) $(R.id.loading);
        loadingView.setHideCancel(true);

        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (null != sortModel) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
        initSortList();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnSureListener, since this cast is unconditional; the music
        // listener is optional.
        listener = (OnSureListener) context;
        if (context instanceof OnMusicSelectListener) {
            musicListener = (OnMusicSelectListener) context;
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            typeUrl = bundle.getString("type");
            dataUrl = bundle.getString("data");
        }
    }

    @Override
    public int onBackPressed() {
        if (listener != null) {
            listener.onSure();
        }
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Registered while the view is created, so the launcher exists before any local page can
        // open the trim screen.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onActivityResultReceived);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the category model if loading was started.
        if (null != sortModel) {
            sortModel.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses only the current page; showing again does not resume it here.
        if (hidden) {
            if (pageAdapter != null) {
                pageAdapter.pausePage(currentPage);
            }
        }
    }

    /**
     * 初始化分类
     */
    private void initSortList() {
        // Without an attached activity nothing is built, since the page adapter needs the
        // activity.
        if (getActivity() == null) {
            return;
        }
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sortRecycler.setLayoutManager(manager);

        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortAdapter.setOnSortSelectedListener(this::onSortSelected);
        sortRecycler.setAdapter(sortAdapter);

        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "cloud_music", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> sortArray) {
                    // sortItems is replaced on each load; a null or empty result goes to onFailed
                    // with data_null instead of building pages.
                    sortItems.clear();
                    if (sortArray != null && sortArray.size() > 0) {
                        sortItems.addAll(sortArray);
                    }
                    sortAdapter.setItems(sortItems, 1);
                    if (sortItems.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        initViewPager();
                    }
                }

                @Override
                public void onFailed(String error) {
                    // A network error hides the loader, bar and divider, then runs
                    // onSortsLoaded(null). That empties sortItems and calls onFailed with
                    // data_null, so the loader is shown again with that message.
                    if (getString(R.string.please_check_network).equals(error)) {
                        loadingView.setVisibility(View.GONE);
                        sortRecycler.setVisibility(View.GONE);
                        $(R.id.edit_line).setVisibility(View.GONE);
                        onSortsLoaded(null);
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.loadError(error);
                    }
                }
            });
            sortModel.getApiSort();
        } else {
            // Without both URLs only the local page is offered, and the bar is hidden.
            loadingView.setVisibility(View.GONE);
            sortRecycler.setVisibility(View.GONE);
            $(R.id.edit_line).setVisibility(View.GONE);

            sortItems.clear();
            sortItems.add(new ISortApi("-1", getString(R.string.local)));
            sortAdapter.setItems(sortItems, 0);
            initViewPager();
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // An existing adapter with pages is reused; otherwise a new one is built from the current
        // sortItems, so they must already be filled.
        if (pageAdapter == null || pageAdapter.getItemCount() == 0) {
            pageAdapter = new MusicPageAdapter(getActivity());
        }
        viewPager.setAdapter(pageAdapter);
        // The limit equals the category count, so all pages stay alive offscreen.
        viewPager.setOffscreenPageLimit(sortItems.size());
        // currentPage is reset before selectPage(0), so the first switch pauses and then resumes
        // page 0.
        currentPage = 0;
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setChecked(position);
                sortRecycler.scrollToPosition(position);
                // The bar follows every selection, but selectPage runs only for a page other than
                // currentPage.
                if (position != currentPage) {
                    selectPage(position);
                }
            }
        });
        selectPage(0);
        sortRecycler.scrollToPosition(0);
    }

    /**
     * A bar tap uses its index directly as the page index.
     */
    private void onSortSelected(int index, Object value) {
        selectPage(index);
    }

    private void onCloseClicked(View v) {
        onBackPressed();
    }

    private void onActivityResultReceived(ActivityResult result) {
        Log.e(TAG, "onCreateView: " + result);
    }

    /**
     * Moves the pager only when needed, pauses the old page and resumes the new one, then records
     * the new page. Both bar taps and swipes end here.
     */
    private void selectPage(int position) {
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchPage(currentPage, position);
        }
        currentPage = position;
    }

    public interface OnMusicSelectListener {
        void onMusicSelected(Music music, String name);
    }

    /**
     * Ignored when nothing was picked or the host has no music listener. Start and end are
     * converted with TimeUtils.toMillis into the Music time range before the panel closes.
     */
    private void onMusicPicked(AudioMusicInfo musicInfo) {
        if (musicInfo == null || musicListener == null) {
            return;
        }
        Music music = BaseVirtual.createMusic(musicInfo.getPath());
        music.setTimeRange(TimeUtils.toMillis(musicInfo.getStart()), TimeUtils.toMillis(musicInfo.getEnd()));
        musicListener.onMusicSelected(music, musicInfo.getName());
        onBackPressed();
    }

    /**
     * Every page is built up front in the constructor, so createFragment returns those same
     * instances and getItemCount is the category count at construction.
     */
    private class MusicPageAdapter extends FragmentStateAdapter {

        private final ArrayList<Fragment> fragments = new ArrayList<>();
        /**
         * Counts load reports from cloud pages; the local page never reports.
         */
        private int loadedCount = 0;

        public MusicPageAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);

            for (int i = 0; i < sortItems.size(); i++) {
                if ("-1".equals(sortItems.get(i).getId())) {
                    LocalFragment local = LocalFragment.newInstance();
                    local.setOnLocalSelectListener(new LocalFragment.OnLocalSelectListener() {
                        @Override
                        public void onMusicSelected(AudioMusicInfo musicInfo) {
                            onMusicPicked(musicInfo);
                        }

                        @Override
                        public void onVideoSelected(String path) {
                            // The chosen video is wrapped as a MediaObject and opened in the trim
                            // screen; if MediaObject throws InvalidArgumentException, the trace is
                            // printed and nothing opens.
                            try {
                                MediaObject object = new MediaObject(getContext(), path);
                                Intent cutIntent = TrimMediaActivity.createIntent(requireContext(), object);
                                resultLauncher.launch(cutIntent);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    fragments.add(local);
                } else {
                    CloudSoundFragment sound = new CloudSoundFragment();
                    // Each cloud page searches by its own category ID within dataUrl under the
                    // "cloud_music" type.
                    sound.setSearchParams(sortItems.get(i).getId(), dataUrl, "cloud_music");
                    sound.setSelectListener(new MusicCallback() {
                        @Override
                        public void onSelected(AudioMusicInfo musicInfo) {
                            onMusicPicked(musicInfo);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    sound.setOnLoadListener(sortId -> onPageLoaded(sortId));
                    fragments.add(sound);
                }
            }
        }

        private void onPageLoaded(String sortId) {
            // With 6 categories the loader hides on the 5th report (5 > 4); with 3 on the 3rd;
            // with 1 on the 1st. The second test, count above size - 1, is met once the count
            // reaches the category count.
            loadedCount++;
            // 大于2/3加载完成则算作完成
            if ((loadedCount > sortItems.size() * 2f / 3) || loadedCount > sortItems.size() - 1) {
                loadingView.setVisibility(View.GONE);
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

        /**
         * Calls onPause directly on the stored fragment; an out-of-range index is ignored.
         */
        public void pausePage(int index) {
            if (index >= 0 && index < fragments.size()) {
                fragments.get(index).onPause();
            }
        }

        /**
         * Does nothing unless both indices are in range. Pausing comes before resuming, and when
         * both indices are equal the same page is paused and then resumed.
         */
        public void switchPage(int lastPage, int newPage) {
            if (lastPage >= 0 && lastPage < fragments.size()
                    && newPage >= 0 && newPage < fragments.size()) {
                Fragment fragment = fragments.get(lastPage);
                if (fragment != null) {
                    fragment.onPause();
                }
                fragment = fragments.get(newPage);
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        }
    }
}
