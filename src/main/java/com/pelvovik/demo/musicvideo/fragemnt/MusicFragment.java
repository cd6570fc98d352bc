/*
 * Hosts three music pages behind tabs: recommended, video extraction and local audio. After the
 * view is created, initView starts the BackgroundTasks singleton, binds the tab clicks and opens
 * the recommended page. Each show method creates its page on first use and reuses it after that.
 * It then clears the selected state of every tab, marks its own tab and swaps the page into the
 * ll_data container through the child fragment manager.
 */
package com.pelvovik.demo.musicvideo.fragemnt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.fragment.VideoSelectFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.utils.BackgroundTasks;

public class MusicFragment extends BaseFragment {
    private TextView tabRecommend;
    private TextView tabVideoExtraction;
    private TextView tabLocal;
    private LinearLayout container;

    private FragmentManager fragmentManager;

    private RecommendFragment recommendFragment;
    private VideoSelectFragment videoSelectFragment;
    private LocalFragment localFragment;


    /**
     * A null page is ignored. replace removes the page that was in ll_data, so only one page is
     * attached at a time. commitAllowingStateLoss lets the swap run even after state has been
     * saved; if the fragment is later restored, that swap can be lost.
     */
    private void showFragment(Fragment fragment, boolean isAni) {
        if (fragment == null) {
            return;
        }
        fragmentManager.beginTransaction()
                .replace(R.id.ll_data, fragment)
                .show(fragment)
                .commitAllowingStateLoss();
        container.setVisibility(View.VISIBLE);
        if (isAni) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
            container.startAnimation(animation);
        }
    }

    private void onRecommendTabClick(View view) {
        showRecommend();
    }

    private void onVideoExtractionTabClick(View view) {
        showVideoExtraction();
    }

    private void onLocalTabClick(View view) {
        showLocal();
    }

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    private void bindTabClicks() {
        tabRecommend.setOnClickListener(this::onRecommendTabClick);
        tabVideoExtraction.setOnClickListener(this::onVideoExtractionTabClick);
        tabLocal.setOnClickListener(this::onLocalTabClick);
    }


    private void showLocal() {
        if (null == localFragment) {
            localFragment = LocalFragment.newInstance();
        }
        resetTabs();
        tabLocal.setSelected(true);
        showFragment(localFragment, false);
    }

    /**
     * Runs from onViewCreated, so the layout exists. The container, fragmentManager and tabs must
     * all be set before showRecommend, which uses each of them.
     */
    private void initView() {
        BackgroundTasks.getInstance().init();
        container = (LinearLayout) $(R.id.ll_data);
        fragmentManager = getChildFragmentManager();
        tabRecommend = (TextView) $(R.id.tv_recommend);
        tabVideoExtraction = (TextView) $(R.id.tv_video_extraction);
        tabLocal = (TextView) $(R.id.tv_local);
        bindTabClicks();

        showRecommend();
    }

    private void showRecommend() {
        if (null == recommendFragment) {
            recommendFragment = RecommendFragment.newInstance();
        }
        resetTabs();
        tabRecommend.setSelected(true);
        showFragment(recommendFragment, false);
    }

    /**
     * loadAllVideos is called only when the page is first created, before it is attached. Later
     * visits to this tab reuse the same instance without calling it again.
     */
    private void showVideoExtraction() {
        if (null == videoSelectFragment) {
            videoSelectFragment = new VideoSelectFragment();
            videoSelectFragment.loadAllVideos();
        }
        resetTabs();
        tabVideoExtraction.setSelected(true);
        showFragment(videoSelectFragment, false);
    }

    /**
     * 重置tab状态
     */
    private void resetTabs() {
        // All three tabs are cleared so that exactly one is selected once the caller marks its
        // own.
        tabRecommend.setSelected(false);
        tabLocal.setSelected(false);
        tabVideoExtraction.setSelected(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public int onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // This only inflates the layout; view lookup waits for onViewCreated.
        rootView = inflater.inflate(R.layout.fragment_music, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }


}
