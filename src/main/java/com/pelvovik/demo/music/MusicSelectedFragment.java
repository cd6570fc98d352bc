/*
 * Hosts four music pickers (popular, local audio, local video, import) as ViewPager2 pages, with a
 * radio group kept in step in both directions. Each page gets the listener passed to setListener
 * if one was set, otherwise the host Context cast in onAttach. Showing the local page while it has
 * no items asks for media permissions, and the permission callback reloads local audio. Closing
 * stops the shared player if it is playing, then reports onClose.
 */
package com.pelvovik.demo.music;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.tradplus.ads.PermissionHelper;

import java.util.ArrayList;

/**
 *          音乐选择-fragment
 */

public class MusicSelectedFragment extends BaseFragment {

    /**
     * Built in onCreateView; its callback is refreshLocalMusic.
     */
    private PermissionHelper mediaHelper;
    /**
     * The host Context, cast in onAttach; used only when no external listener was set.
     */
    private OnMusicSelectListener listener;
    /**
     * Set through setListener; whenever present it wins over the host listener.
     */
    private OnMusicSelectListener external;

    private ViewPager2 viewPager;
    private RadioGroup radioGroup;
    private RadioButton popularRadio;
    private RadioButton localRadio;
    private RadioButton localVideo;
    private RadioButton importRadio;

    private MusicLocalFragment localFragment;

    private final ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_selected;
    }

    @Override
    public void bindViews(View view) {
        $(R.id.btnClose).setOnClickListener(this::onCloseClick);

        viewPager = rootView.findViewById(R.id.vpMusic);
        radioGroup = rootView.findViewById(R.id.rgMusicGroup);
        popularRadio = rootView.findViewById(R.id.rbPopularMusic);
        localRadio = rootView.findViewById(R.id.rbLocalMusic);
        localVideo = rootView.findViewById(R.id.rbLocalVideo);
        importRadio = rootView.findViewById(R.id.rbImportMusic);

        popularRadio.setOnClickListener(this::onPopularClick);
        localRadio.setOnClickListener(this::onLocalClick);
        localVideo.setOnClickListener(this::onLocalVideoClick);
        importRadio.setOnClickListener(this::onImportClick);

        // Pages must be built first, because the adapter takes the fragments list.
        initFragments();
        initViewPager();
    }

    /**
     * 初始化子Fragment
     */
    private void initFragments() {
        // Cleared so a second bindViews rebuilds the four pages instead of appending another four.
        fragments.clear();
        // 热门音乐
        MusicBaseFragment popular = MusicPopularFragment.newInstance();
        if (external != null) {
            popular.setListener(external);
        } else {
            popular.setListener(listener);
        }
        fragments.add(popular);

        // 本地音乐
        localFragment = MusicLocalFragment.newInstance();
        if (external != null) {
            localFragment.setListener(external);
        } else {
            localFragment.setListener(listener);
        }
        fragments.add(localFragment);

        // 本地视频
        MusicBaseFragment videoFragment = MusicVideoFragment.newInstance();
        if (external != null) {
            videoFragment.setListener(external);
        } else {
            videoFragment.setListener(listener);
        }
        fragments.add(videoFragment);

        // 导入音乐
        MusicBaseFragment importFragment = MusicImportFragment.newInstance();
        if (external != null) {
            importFragment.setListener(external);
        } else {
            importFragment.setListener(listener);
        }
        fragments.add(importFragment);
    }

    /**
     * 设置ViewPager
     */
    private void initViewPager() {
        // The adapter holds this same list, so page positions 0 to 3 follow the order the pages
        // were added.
        MusicPagerAdapter adapter = new MusicPagerAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // Pages up to two away from the current one are kept, e.g. from page 0 pages 1 and 2 stay
        // created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // 处理页滑动时的状态
                if (position == 0) {
                    radioGroup.check(R.id.rbPopularMusic);
                } else if (position == 1) {
                    radioGroup.check(R.id.rbLocalMusic);
                    // Permissions are requested only when the local page is reached with zero
                    // items; once items load, swiping back does not ask again.
                    if (localFragment != null && localFragment.getLocalCount() == 0) {
                        mediaHelper.requestPermissions();
                    }
                } else if (position == 2) {
                    radioGroup.check(R.id.rbLocalVideo);
                } else if (position == 3) {
                    radioGroup.check(R.id.rbImportMusic);
                }
            }
        });
    }

    /**
     * 关闭音乐
     *
     * @param view
     */
    private void onCloseClick(View view) {
        // The player is stopped only if playing, and stop() also releases it.
        if (MusicPlayerHelper.getInstance().isPlaying())
            MusicPlayerHelper.getInstance().stop();
        if (external != null) {
            external.onClose();
        } else {
            listener.onClose();
        }
    }

    /**
     * 选择热门音乐
     *
     * @param view
     */
    private void onPopularClick(View view) {
        this.selectTab(0);
    }

    /**
     * 选择本地音乐
     *
     * @param view
     */
    private void onLocalClick(View view) {
        this.selectTab(1);
    }

    /**
     * 选择本地视频
     *
     * @param view
     */
    private void onLocalVideoClick(View view) {
        this.selectTab(2);
    }

    /**
     * 选择导入音乐
     *
     * @param view
     */
    private void onImportClick(View view) {
        this.selectTab(3);
    }

    /**
     * Skipped when already on that page; otherwise a smooth scroll follows and onPageSelected
     * checks the matching radio button.
     */
    private void selectTab(int i) {
        if (viewPager.getCurrentItem() != i) {
            viewPager.setCurrentItem(i, true);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement OnMusicSelectListener.
        listener = (OnMusicSelectListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Its result callback reloads the local audio list through refreshLocalMusic.
        mediaHelper = new PermissionHelper(requireActivity(), this, this::refreshLocalMusic);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void refreshLocalMusic() {
        // Guarded because the callback may arrive before initFragments has created the local page.
        if (null != localFragment) {
            localFragment.loadLocalAudio();
        }
    }

    public static MusicSelectedFragment newInstance() {
        return new MusicSelectedFragment();
    }

    /**
     * Overrides the host listener for every page built after this call.
     */
    public void setListener(OnMusicSelectListener listener) {
        this.external = listener;
    }

    /**
     * 将 Fragment 放入 ViewPager 中
     */
    private static class MusicPagerAdapter extends FragmentStateAdapter {

        /**
         * The same list instance the outer fragment fills in initFragments.
         */
        private final ArrayList<Fragment> fragments;

        public MusicPagerAdapter(@NonNull Fragment fragment, ArrayList<Fragment> fragments) {
            super(fragment);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Hands back the instance built in initFragments, so the listener set there reaches
            // the page.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
