/*
 * Shows local music and, on non-pad screens, local videos as pages of a ViewPager2. The pager, a
 * RadioGroup and a pair of menu buttons are kept on the same page. After the view is created, a
 * task posted to the main looper asks once for the media read permissions that are still missing.
 * When every requested permission is granted, child lists that hold too few items are reloaded.
 * Music and video picks go out through OnLocalSelectListener. The listener must be set before
 * onCreateView, because the child callbacks are only wired when it is non-null in setupFragments.
 */
package com.pelvovik.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.listener.MusicCallback;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalFragment extends BaseV4Fragment {
    /**
     * The view this fragment inflates and returns. Every view lookup here goes through its
     * findViewById.
     */
    private View rootView2;
    private ViewPager2 viewPager;
    private HorizontalScrollView menuScroll;
    private RadioGroup menuGroup;
    private RelativeLayout menuLayout;
    private ExtButton localMusicButton;
    private ExtButton localVoiceButton;
    private ImageView cancelButton;
    private ImageView moreButton;
    private LocalMusicFragment musicFragment;
    private LocalVideoMusicFragment videoMusicFragment;
    /**
     * Shared with LocalPagerAdapter. Index 0 is the music page and index 1, when present, is the
     * video page.
     */
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Registered in onCreateView before refreshTask is posted, so it exists by the time
     * checkPermissions launches it.
     */
    private ActivityResultLauncher<String[]> permissionLauncher;
    /**
     * Makes checkPermissions request at most once per fragment instance, even if it is called
     * again.
     */
    private boolean permissionRequested = false;
    /**
     * 选择回调监听
     */
    private OnLocalSelectListener listener;
    /**
     * 是否是全屏模式
     */
    private boolean fullScreen = false;
    /**
     * 当前页
     */
    private int currentPage = 0;
    /**
     * 是否选中视频
     */
    private boolean startOnVideo = false;
    /**
     * 刷新检查任务
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Runs after onCreateView returns, since it is posted to the main looper there.
            recheckPermissions();
        }
    };
    /**
     * Used here only to post refreshTask onto the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    private void checkPermissions() {
        // Below Android 6 nothing is requested. On Android 13 and later, with a target API of at
        // least 33, audio and video media permissions are checked. Otherwise external storage read
        // is checked.
        int sdkVersion = Build.VERSION.SDK_INT;
        // 检查权限（Android 6+）
        if (sdkVersion >= Build.VERSION_CODES.M && !permissionRequested) {
            permissionRequested = true;
            List<String> permissions = new ArrayList<>();
            if (sdkVersion >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= 33) {
                // Android 13+
                if (getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
                }
                if (getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                }
            } else {
                // Android 6-12
                if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            // Only missing permissions are requested. When all are already granted, no dialog
            // opens and onPermissionResult never runs.
            if (!permissions.isEmpty()) {
                permissionLauncher.launch(permissions.toArray(new String[permissions.size()]));
            }
        }
    }

    /**
     * Reloads the music list when it holds at most one item and the video list when it is empty.
     * Lists loaded before access was granted can then fill.
     */
    private void stopIdleFragments() {
        if (musicFragment != null && musicFragment.getItemCount() <= 1) {
            musicFragment.refreshData();
        }
        if (videoMusicFragment != null && videoMusicFragment.getItemCount() <= 0) {
            videoMusicFragment.refreshData();
        }
    }

    private void setupFragments() {
        // Builds new child instances on each call. Selection callbacks are wired only if the
        // listener is already set, and music cancel is ignored.
        musicFragment = new LocalMusicFragment();
        musicFragment.setFullScreen(fullScreen);
        if (listener != null) {
            musicFragment.setMusicCallback(new MusicCallback() {

                @Override
                public void onSelected(AudioMusicInfo musicInfo) {
                    listener.onMusicSelected(musicInfo);
                }

                @Override
                public void onCancel() {

                }
            });
        }
        videoMusicFragment = new LocalVideoMusicFragment();
        if (listener != null) {
            videoMusicFragment.setOnVideoPickListener((path) -> {
                onVideoPicked(path);
            });
        }
        // Clearing first keeps the shared list from gaining duplicates when pages are rebuilt.
        fragments.clear();
        fragments.add(musicFragment);
        // 若已经是平板则不显示本地视频
        if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
            fragments.add(videoMusicFragment);
        }
        LocalPagerAdapter adapter = new LocalPagerAdapter(this, fragments);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages created, so their lists survive switching.
        viewPager.setOffscreenPageLimit(2);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swiping checks the matching radio and updates the menu. The resulting
                // onMenuChecked call reaches setPage, which does nothing because the pager is
                // already on that page.
                if (position == 0) {
                    menuGroup.check(R.id.rbLocalMusic);
                    updateMenu(0);
                } else if (position == 1) {
                    updateMenu(1);
                    menuGroup.check(R.id.rbLocalVideo);
                }
            }
        });

        // Full-screen mode swaps the scrolling radio strip for the button menu.
        if (fullScreen) {
            menuScroll.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 视频被选中
     */
    private void onVideoPicked(String path) {
        // Reached only through the callback set in setupFragments, which is installed only when
        // the listener is non-null.
        listener.onVideoSelected(path);
    }


    /**
     * 头部menu选中触发
     */
    private void onMenuChecked(RadioGroup group, int checkedId) {
        // Radio checks move the pager. The pager callback then styles the menu through updateMenu.
        if (checkedId == R.id.rbLocalMusic) {
            setPage(0);
        } else if (checkedId == R.id.rbLocalVideo) {
            setPage(1);
        }
    }

    private void onLocalMusicClick(View view) {
        // The buttons go through updateMenu, which moves the pager. The pager callback then checks
        // the matching radio.
        updateMenu(0);
    }

    private void onLocalVoiceClick(View view) {
        updateMenu(1);
    }

    private void initView() {
        viewPager = rootView2.findViewById(R.id.vpMusicMain);
        menuScroll = rootView2.findViewById(R.id.hsvMenu);
        menuGroup = rootView2.findViewById(R.id.rgMusicGroup);
        menuGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onMenuChecked(group, checkedId);
        });
        menuLayout = rootView2.findViewById(R.id.rl_menu);
        localMusicButton = rootView2.findViewById(R.id.btn_local_music);
        localVoiceButton = rootView2.findViewById(R.id.btn_local_voice);
        cancelButton = rootView2.findViewById(R.id.btn_cancel);

        moreButton = rootView2.findViewById(R.id.btn_more);
        localMusicButton.setOnClickListener((v) -> {
            onLocalMusicClick(v);
        });
        localVoiceButton.setOnClickListener((v) -> {
            onLocalVoiceClick(v);
        });
        cancelButton.setOnClickListener((v) -> {
            // 无操作
        });
        moreButton.setOnClickListener((v) -> {
            onMoreClick(v);
        });
    }

    private void onMoreClick(View view) {
        // The more action exists only for the music page. On the video page the button is hidden.
        if (currentPage == 0) {
            musicFragment.showMore();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        logTag = "LocalFragment";
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView2 = inflater.inflate(R.layout.pad_veuisdk_local_layout, container, false);
        } else {
            rootView2 = inflater.inflate(R.layout.veuisdk_local_layout, container, false);
        }
        // Grant results are delivered to onPermissionResult.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissions -> {
                    onPermissionResult(permissions);
                });
        initView();
        setupFragments();
        // Posting delays the permission check until after the view is returned.
        handler.post(refreshTask);
        // Checking the video radio triggers onMenuChecked, which moves the pager to page 1.
        if (startOnVideo) {
            menuGroup.check(R.id.rbLocalVideo);
        }
        return rootView2;
    }

    @Override
    public void onPause() {
        // Forwards the pause to both children directly before this fragment pauses.
        if (musicFragment != null) {
            musicFragment.onPause();
        }
        if (videoMusicFragment != null) {
            videoMusicFragment.onPause();
        }
        super.onPause();
    }

    /**
     * 重新检测权限
     */
    private void recheckPermissions() {
        checkPermissions();
    }

    private void onPermissionResult(Map<String, Boolean> grantResults) {
        // Stays false for an empty map. Otherwise the loop stops at the first denied entry, so the
        // flag is true only if every entry is granted. For example, {audio: true, video: false}
        // gives false and no reload, while {audio: true} gives true.
        boolean allGranted = false;
        Set<Map.Entry<String, Boolean>> entries = grantResults.entrySet();
        if (entries != null) {
            for (Map.Entry<String, Boolean> entry : entries) {
                allGranted = entry.getValue();
                if (!allGranted) {
                    break;
                }
            }
        } else {
            return;
        }

        if (allGranted) {
            stopIdleFragments();
        }
    }

    public static LocalFragment newInstance() {
        return new LocalFragment();
    }

    public void setOnLocalSelectListener(OnLocalSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 设置current的位置
     */
    private void setPage(int position) {
        // Skipping the current page avoids a redundant smooth scroll when the pager and the menu
        // notify each other.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
    }

    private void updateMenu(int position) {
        setPage(position);
        // currentPage is read by onMoreClick. Page 0 shows the more button and highlights the left
        // button, and page 1 hides it and highlights the right.
        currentPage = position;
        if (position == 0) {
            moreButton.setVisibility(View.VISIBLE);
            localMusicButton.setBackgroundResource(R.drawable.rb_menu_left_p);
            localMusicButton.setTextColor(Color.BLACK);
            localVoiceButton.setBackgroundResource(R.drawable.rb_menu_right_n);
            localVoiceButton.setTextColor(Color.WHITE);
        } else if (position == 1) {
            moreButton.setVisibility(View.GONE);
            localMusicButton.setBackgroundResource(R.drawable.rb_menu_left_n);
            localMusicButton.setTextColor(Color.WHITE);
            localVoiceButton.setBackgroundResource(R.drawable.rb_menu_right_p);
            localVoiceButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * Implemented by the host. It must be set before onCreateView for picks to be delivered.
     */
    public interface OnLocalSelectListener {
        /**
         * 音乐被选中回调
         */
        void onMusicSelected(AudioMusicInfo musicInfo);

        /**
         * 视频选中
         */
        void onVideoSelected(String path);
    }

    /**
     * Serves the prebuilt fragments from the shared list rather than creating new ones. The list
     * index is the page position.
     */
    private static class LocalPagerAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> fragments;

        public LocalPagerAdapter(Fragment fragment, ArrayList<Fragment> fragments) {
            super(fragment);
            this.fragments = fragments;
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment createFragment(int index) {
            return fragments.get(index);
        }
    }
}
