/*
 * Shows a sound-effect picker: a horizontal category strip above a ViewPager2 whose pages are
 * cloud sound lists, one per category passed in the arguments. Tapping a category or swiping a
 * page keeps the strip selection, the pager position and currentIndex in step, and the pager
 * adapter calls lifecycle methods directly to pause the old page and resume the new one. When a
 * page reports a chosen sound, its trim range is clipped to the editor's remaining time and the
 * file's real length, and a SoundInfo is placed at the host's playback position and added as an
 * effect sound. The host must implement EditorHost, and the arguments must be read in onAttach
 * before the view is built, since the adapter builds its pages from sortItems.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.CloudSoundFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.MusicCallback;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.Music;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class SoundFragment extends BaseFragment {
    private RecyclerView sortList;
    private ViewPager2 viewPager;
    private SortAdapter sortAdapter;
    private SoundPagerAdapter pagerAdapter;

    private int currentIndex;
    private EditorHost listener;
    private CustomLoadingView loadingView;
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private String dataPath;
    private boolean isPad = false;

    /**
     * Stores the arguments under fixed keys; onAttach reads back "data" and "type_data" by the
     * same keys.
     */
    public static SoundFragment newInstance(String strType, String dataPath, ArrayList<ISortApi> types) {
        SoundFragment soundFragment = new SoundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", strType);
        bundle.putString("data", dataPath);
        bundle.putParcelableArrayList("type_data", types);
        soundFragment.setArguments(bundle);
        return soundFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Casting throws ClassCastException if the hosting context does not implement EditorHost.
        listener = (EditorHost) context;
        if (getArguments() != null) {
            dataPath = getArguments().getString("data");
            // When arguments exist, "type_data" must be present, since addAll on a null list
            // throws NullPointerException.
            sortItems.addAll(getArguments().getParcelableArrayList("type_data"));
        }
    }

    @Override
    public int onBackPressed() {
        // Pauses the visible page before leaving, so its playback does not carry on after the
        // editor closes.
        if (pagerAdapter != null)
            pagerAdapter.pauseFragment(currentIndex);
        listener.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The pad flag picks the layout and also suppresses selectById after a sound is added.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            rootView = inflater.inflate(R.layout.fragment_edit_pad_sound, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_edit_sound, container, false);
        // The confirm button takes the same path as back: pause the page, then exit the editor.
        $(R.id.btnSure).setOnClickListener(view -> onBackPressed());
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_sound_effects);
        initView();
        setupSortList();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses the current page; showing it again calls onStart on that page through
        // resumeFragment.
        if (hidden) {
            if (pagerAdapter != null)
                pagerAdapter.pauseFragment(currentIndex);
        } else {
            if (pagerAdapter != null)
                pagerAdapter.resumeFragment(currentIndex);
        }
    }

    private void initView() {
        sortList = $(R.id.rv_sort_sound);
        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);
        // The cancel button is hidden; the listener still routes any cancel to onBackPressed, and
        // reloadLoading returns false.
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                return false;
            }
        });
    }

    private void setupSortList() {
        sortList.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(com.bumptech.glide.Glide.with(this), getContext());
        sortAdapter.setOnItemClickListener(this::onSortSelected);
        sortList.setAdapter(sortAdapter);
        // Checks the first category, matching the currentIndex of 0 that setupViewPager sets.
        sortAdapter.setItems(sortItems, 0);

        setupViewPager();
    }

    private void setupViewPager() {
        // An existing adapter is reused only if it already holds pages; otherwise a new one is
        // built from the current sortItems.
        if (pagerAdapter == null || pagerAdapter.getItemCount() == 0)
            pagerAdapter = new SoundPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        currentIndex = 0;
        // Keeps every category's page alive; the list must hold at least one category, since
        // ViewPager2 rejects a limit of zero.
        viewPager.setOffscreenPageLimit(sortItems.size());

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                sortAdapter.setChecked(position);
                sortList.smoothScrollToPosition(position);
                // Both this callback and selectPage compare against currentIndex before switching,
                // so a tap that also moves the pager switches pages only once, whichever runs
                // first.
                if (position != currentIndex) {
                    if (pagerAdapter != null)
                        pagerAdapter.switchFragment(currentIndex, position);
                    currentIndex = position;
                }
            }
        });
    }

    /**
     * Only the category position is used; the clicked value is ignored.
     */
    private void onSortSelected(int index, Object value) {
        selectPage(index);
    }

    private void selectPage(int position) {
        if (viewPager.getCurrentItem() != position) viewPager.setCurrentItem(position, true);
        if (pagerAdapter != null && currentIndex != position)
            pagerAdapter.switchFragment(currentIndex, position);
        currentIndex = position;
    }

    private class SoundPagerAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();
        /**
         * Holds the first category's id.
         */
        String firstId = null;

        public SoundPagerAdapter(Fragment fragment) {
            super(fragment);
            // Builds every page at construction, so the list size equals the category count and
            // positions match sortItems indices.
            for (int i = 0; i < sortItems.size(); i++) {
                ISortApi item = sortItems.get(i);
                if (firstId == null)
                    firstId = item.getId();
                CloudSoundFragment pageFragment = CloudSoundFragment.newInstance(true);
                pageFragment.setSearchParams(item.getId(), dataPath, "audio");
                pageFragment.setSelectListener(new MusicCallback() {
                    @Override
                    public void onSelected(AudioMusicInfo audioMusicInfo) {
                        if (audioMusicInfo != null) {
                            // The sound is placed at the host's current playback position.
                            int start = listener.getCurrentPosition();
                            String mPath = audioMusicInfo.getName();
                            // Caps the trim end so the clip ends by the editor's total duration.
                            // With trim start 2000, end 10000, position 5000 and total 9000:
                            // min(13000, 9000) - 5000 + 2000 = 6000, a 4000 ms clip ending at
                            // 9000; with total 20000 it stays 10000.
                            int mDuration = Math.min(audioMusicInfo.getEnd() + start - audioMusicInfo.getStart(), listener.getDuration()) - start + audioMusicInfo.getStart();

                            SoundInfo music = new SoundInfo();
                            music.setId(TimeUtils.createId());
                            music.setPath(audioMusicInfo.getPath());
                            music.setName(mPath);

                            Music vecuteMusic = music.getMusic();
                            // Converts the Music duration with secondsToMs; with no Music it is 0,
                            // which skips the clamp below.
                            int duration = TimeUtils.secondsToMs(vecuteMusic == null ? 0 : vecuteMusic.getDuration());
                            music.setTrimStart(audioMusicInfo.getStart());
                            music.setTrimEnd(mDuration);
                            // keep the trim range inside the audio's real length
                            if (duration > 0 && mDuration > duration) {
                                // If the file is shorter than the trim start, the start moves back
                                // to keep at least 1000 ms or the previous trimmed length, floored
                                // at 0. With duration 3000, start 5000 and trim end 8000: 3000 -
                                // max(3000, 1000) = 0, giving a range of 0 to 3000.
                                if (duration < audioMusicInfo.getStart()) {
                                    music.setTrimStart(Math.max(0, (duration - Math.max(mDuration - audioMusicInfo.getStart(), 1000))));
                                }
                                music.setTrimEnd(duration);
                            }

                            music.setStart(start);
                            // The timeline end is the placement start plus the trimmed length.
                            int end = music.getTrimEnd() - music.getTrimStart();
                            music.setEnd(start + end);
                            listener.getParamHandler().addEffectSound(music, true);
                            if (!isPad)
                                listener.selectById(music.getId());
                        }
                        // Exits the editor even when the selection is null.
                        listener.exitEdit(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

                pageFragment.setOnLoadListener(sortId -> onLoadFinished(sortId));
                fragments.add(pageFragment);
            }
        }

        /**
         * Hides the loading overlay as soon as any page reports its load finished.
         */
        private void onLoadFinished(String sortId) {
            loadingView.setVisibility(View.GONE);
            if (TextUtils.equals(sortId, firstId)) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the pre-built instance for the position rather than creating a new fragment.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * Calls lifecycle methods on the page directly, not through its FragmentManager; an index
         * out of range is ignored.
         */
        public void pauseFragment(int index) {
            if (index >= 0 && index < fragments.size()) {
                Fragment fragment = fragments.get(index);
                fragment.onPause();
            }
        }

        public void resumeFragment(int index) {
            if (index >= 0 && index < fragments.size()) {
                Fragment fragment = fragments.get(index);
                fragment.onStart();
            }
        }

        /**
         * Unlike pause and resume, this does no bounds check, so both indices must be valid page
         * positions.
         */
        public void switchFragment(int old, int position) {
            Fragment oldFragment = fragments.get(old);
            if (oldFragment != null) {
                oldFragment.onPause();
            }
            Fragment newFragment = fragments.get(position);
            if (newFragment != null) {
                newFragment.onResume();
            }
        }
    }

}
