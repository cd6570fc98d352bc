/*
 * Hosts a two-page main screen: a pager holds a draft fragment at position 0 and a FunFragment at
 * position 1, and a radio group of two tabs stays in step with it. Tab clicks move the pager, and
 * page changes check the matching tab. Results from launched screens go through
 * dispatchActivityResult. handleEditResult stores an edited video in the database and opens the
 * first listed entry for preview. recordVideo maps a button id to a tracked event and a launch
 * with fixed arguments.
 */
package com.ve.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pro.fragment.EditorDraftFragment;
import com.ve.demo.R;
import com.ve.demo.XPreviewActivity;
import com.ve.demo.dbhelper.DbHelper;
import com.ve.demo.model.VideoInfo;
import com.ve.demo.utils.SDKUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.StatusBarUtil;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.publik.adapter.MyPagerAdapter;
import com.dalrivio.publik.ui.ExtViewPagerNoScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面，包括首页和工具页
 */
public class MainActivity extends AbsMainActivity {

    private final String TAG = "MainActivity";

    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call and again after
     * onDestroy clears it.
     */
    @BindView(R.id.mainVPager)
    ExtViewPagerNoScroll mMainVPager;
    private RadioGroup tabGroup;
    private RadioButton homeTab;
    private RadioButton toolTab;
    /**
     * Kept so refreshDraftList can reach the page-0 fragment directly.
     */
    private EditorDraftFragment draftFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_activity_main_layout);
        StatusBarUtil.setTranslucentStatus(this,true);
        // Must come after setContentView, since the bindings look up views in the inflated layout;
        // it also attaches the click on R.id.camera that calls onFun1.
        unbinder = ButterKnife.bind(this);
        initProject();
        init();
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(draftFragment = EditorDraftFragment.newInstance());
        fragments.add(FunFragment.newInstance());
        String[] strings = {"home", "other"};
        MyPagerAdapter myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), strings, fragments);
        mMainVPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the tool page, and every other index, here only 0, checks the home
                // tab, so any page change through setCurrentItem keeps the tabs in sync.
                if (position == 1) {
                    tabGroup.check(R.id.rbTool);
                } else {
                    tabGroup.check(R.id.rbHome);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // With two pages, a limit equal to the page count keeps both fragments alive while the
        // other one is shown.
        mMainVPager.setOffscreenPageLimit(myPagerAdapter.getCount());
        mMainVPager.setAdapter(myPagerAdapter);
    }

    @OnClick(R.id.camera)
    public void onFun1(View view) {
        onFunctionSelected(view.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (mMainVPager != null) {
            mMainVPager.setOnPageChangeListener(null);
            mMainVPager = null;
        }
        super.onDestroy();
        draftFragment = null;
    }

    @Override
    public void handleEditResult(Context context, int requestCode, int resultCode, Intent result) {
        // The exported path replaces the raw result path. The stored duration is the media info
        // value times 1000, truncated to int: for example, 12.3456 becomes 12345.
        String videopath = result.getStringExtra("edit_result");
        if (FileUtils.isExist(videopath)) {
            videopath = SDKUtils.onVideoExport(this, videopath);
            DbHelper.getInstance(MainActivity.this).insert(new VideoInfo(MainActivity.this, videopath, System.currentTimeMillis(), (int) (VirtualVideo.getMediaInfo(videopath, null) * 1000)));
            // Only the first entry of this list is previewed, so the newly inserted video is shown
            // only if the list puts it first.
            final List<VideoInfo> videoInfos = DbHelper.getInstance(MainActivity.this).getVideoList("_video");
            if (videoInfos != null && videoInfos.size() > 0) {
                XPreviewActivity.onPlayVideo(MainActivity.this, videoInfos.get(0), requestCodePreview);
            }
        }
    }

    private final int requestCodePreview = 300, requestCodeOther = 301;

    @Override
    protected void refreshDraftList() {
        // Both null checks keep this from failing after onDestroy has cleared the fields.
        if (mMainVPager != null)
            mMainVPager.setCurrentItem(0);
        if (draftFragment != null)
            draftFragment.refresh();
    }

    private void initProject() {
        tabGroup = $(R.id.rgMain);
        homeTab = $(R.id.rbHome);
        homeTab.setOnClickListener(v -> {
            showHomePage(v);
        });
        // Page 0 is shown first, so the home tab starts checked to match it.
        homeTab.setChecked(true);
        toolTab = $(R.id.rbTool);
        toolTab.setOnClickListener(v -> {
            showToolPage(v);
        });
    }

    private void showHomePage(View v) {
        mMainVPager.setCurrentItem(0);
    }

    private void showToolPage(View v) {
        mMainVPager.setCurrentItem(1);
    }

    /**
     * Ids not listed here are ignored. Only btnArEffect skips openAlbumLater and calls
     * SdkEntry.audioRecord with request code 102.
     */
    public void recordVideo(int id) {
        if (R.id.btnMv == id) {
            onEvent("MV");
            openAlbumLater(2023, 0, 0);//MV
        } else if (R.id.btnMatting == id) {// 抠图
            onEvent("Matting");
            openAlbumLater(2024, 1, 1);
        } else if (R.id.btnBeauty == id) {// 美颜特效
            onEvent("Beauty");
            openAlbumLater(2025, 1, 2);
        }else if(R.id.btnArEffect == id){
            onEvent("AudioRecordEffect");
            SdkEntry.audioRecord(this,102);
        }else if(R.id.btnMusicAE == id){
            onEvent("MusicAE");
            openAlbumLater(2019, 0, 2);
        }
    }
}
