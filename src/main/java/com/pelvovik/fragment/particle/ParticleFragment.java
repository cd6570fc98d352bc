/*
 * Drives the particle-effect editing panel: it loads the category list from the configured URLs
 * and builds a pager of category pages kept in step with a horizontal sort strip. Picking an item
 * unzips and parses that effect's config into currentParticle. Touches on a ParticleView overlay
 * in the editor container then record particles while the video plays. Touch down emits a copy of
 * currentParticle using the current size, speed and density, and touch up ends it. A Handler
 * message 100 ms later sets the end time and either keeps the particle in particleHistory or
 * deletes it if it is shorter than 0.1 s. Back press hands the history to the editor and exits.
 */
package com.pelvovik.fragment.particle;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.ParticleManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.ParticleView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 粒子效果控制Fragment
 * 负责粒子效果的选择、参数调整和实时预览
 */
public class ParticleFragment extends BaseFragment {

    // UI组件
    private LinearLayout settingLayout;         // 设置面板布局
    private RecyclerView sortRecycler;         // 分类列表
    private ViewPager2 viewPager;              // 分类数据分页
    private CustomLoadingView loadingView;     // 加载状态视图
    private TextView hintView;                 // 提示文本
    private View fragmentContainer;            // 子Fragment容器

    // 粒子参数控制
    private ExtSeekBar2 sizeBar;               // 尺寸调节条
    private ExtSeekBar2 densityBar;            // 密度调节条
    private RelativeLayout sortLayout;         // 分类布局
    private RelativeLayout bottomMenu;         // 底部菜单
    private TextView tipView;                  // 操作提示

    // 核心组件
    private EditorHost editorCallback;         // 编辑器回调
    private ParticleSettingFragment settingFragment;  // 参数设置面板
    private BaseFragment currentFragment;       // 当前显示的子Fragment

    // 数据
    private final ArrayList<ISortApi> sortList = new ArrayList<>();  // 分类列表
    private SortAdapter sortAdapter;           // 分类适配器
    private EditDataPageAdapter pageAdapter;   // ViewPager适配器

    // 状态
    private int currentPage = 0;               // 当前页码
    /**
     * Position of the chosen item inside the current page; loadParticleConfig reads the icon at
     * (currentPage, dataIndex), so this must be set before that call.
     */
    private int dataIndex;                     // 数据索引
    /**
     * Reset by loadSortData so that syncSelection restores the selection exactly once per load.
     */
    private boolean sortLoaded = false;        // 是否已同步选中状态
    private boolean isPhoneLayout;             // 是否手机布局
    private int columnCount;                   // 网格列数

    // URL配置
    private String resTypeUrl;                 // 分类资源URL
    private String effectUrl;                  // 效果资源URL

    // 粒子效果
    private ParticleInfo currentParticle;      // 当前粒子
    private ParticleInfo emittingParticle;     // 正在发射的临时粒子
    /**
     * Finished particles in creation order; revokeLast removes from the end, and onBackPressed
     * hands the whole list to the editor and then clears it.
     */
    private List<ParticleInfo> particleHistory = new ArrayList<>();  // 粒子历史记录

    // 选中相关
    private String selectedId;                 // 当前选中ID
    private String lastSortId;                 // 上一次选中的分类ID

    // 参数值
    private float particleSize = 0.5F;         // 粒子大小
    private float particleSpeed = 0.5F;        // 粒子速度
    private float particleDensity = 0.5F;      // 粒子密度

    // 数据模型
    private SortModelEx sortModel;             // 分类数据模型
    private ViewPager2.OnPageChangeCallback pageChangeCallback;  // 分页切换回调

    // 消息处理
    private final int finishEmitMessage = 200;       // 完成发射消息
    /**
     * Re-enables editor operations; always posted with a 500 ms delay through scheduleTouchEnable.
     */
    private final int enableTouchMessage = 201;      // 重新启用控制消息
    /**
     * Bound to the looper of the thread creating the fragment; both message kinds are handled in
     * handleMessage below.
     */
    private final Handler handler = new Handler(Looper.myLooper(), msg -> handleMessage(msg));

    /**
     * Hides the previous child, then adds the fragment if it is not attached (a remove first, then
     * an add and show) or simply shows it, and records it as currentFragment. Each step is a
     * separate transaction committed with state loss allowed.
     */
    private void showChildFragment(BaseFragment fragment) {
        if (fragment == null) return;
        FragmentManager fm = getChildFragmentManager();
        if (currentFragment != null) {
            fm.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fm.beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        currentFragment = fragment;
    }

    /**
     * Cancels any pending re-enable before posting, so operations come back 500 ms after the last
     * request rather than the first.
     */
    private void scheduleTouchEnable() {
        handler.removeMessages(enableTouchMessage);
        handler.sendEmptyMessageDelayed(enableTouchMessage, 500);
    }

    /**
     * Adds a new overlay each call. It is called from onCreateView and again whenever the fragment
     * is shown, because onBackPressed removes all container views.
     */
    private void addParticleView() {
        ParticleView view = new ParticleView(getContext());
        view.setListener(new ParticleView.ParticleTouchListener() {
            // Ensures endEmit and the finish message happen once per gesture even if both the
            // duration limit and touch up call finishEmit; reset on touch down.
            boolean emitEnded = false;

            // Locks editor operations and pauses playback. An emission still running is ended and
            // finalized 100 ms later, and that message then schedules the unlock. Otherwise the
            // unlock is scheduled directly, so operations stay disabled for at least 500 ms after
            // every gesture.
            private void finishEmit() {
                editorCallback.setOperationEnabled(false);
                editorCallback.onVideoPause();
                if (!emitEnded && emittingParticle != null) {
                    emitEnded = true;
                    emittingParticle.endEmit();
                    handler.removeMessages(finishEmitMessage);
                    handler.sendEmptyMessageDelayed(finishEmitMessage, 100);
                } else {
                    scheduleTouchEnable();
                }
            }

            @Override
            public void onTouchDown(float x, float y) {
                emitEnded = false;
                editorCallback.onVideoPause();
                if (currentFragment != null) {
                    hideCurrentFragment();
                }
                emittingParticle = null;
                if (currentParticle != null) {
                    // Slider values are written into the template before copying, so the copy
                    // carries them.
                    currentParticle.getParticle().setSize(particleSize);
                    currentParticle.getParticle().setSpeed(particleSpeed);
                    currentParticle.getParticle().setDensity(particleDensity);
                    // The copy gets a fresh id and its own config copy, so loading another effect
                    // into currentParticle later does not alter a particle already emitted.
                    emittingParticle = currentParticle.copy();
                    emittingParticle.setId(TimeUtils.createId());
                    emittingParticle.setConfig(currentParticle.getConfig().copy());
                    // Emission starts at the playhead in seconds. The PIP is registered between
                    // preEmit and doEmit, and playback starts last so the particle's trail is
                    // recorded as the video runs.
                    float position = TimeUtils.ms2s(editorCallback.getCurrentPosition());
                    PointF point = new PointF(x, y);
                    emittingParticle.preEmit(point, position);
                    editorCallback.getEditorVideo().updatePip(emittingParticle.getPip(), true);
                    emittingParticle.doEmit(point);
                    editorCallback.onVideoStart();
                }
            }

            @Override
            public void onTouchMove(float x, float y) {
                if (emittingParticle != null) {
                    if (editorCallback.getCurrentPosition() >= editorCallback.getDuration()) {
                        if (!emitEnded) {
                            onToast(R.string.vemultitrack_max_limit);
                            finishEmit();
                        }
                        return;
                    }
                    emittingParticle.emitPosition(new PointF(x, y));
                }
            }

            @Override
            public void onTouchUp() {
                finishEmit();
            }
        });
        editorCallback.getContainer().addView(view);
    }

    /**
     * Builds the category pager. With one category or none (including the fallback list from
     * onFailed), the sort strip is hidden and the inline setting layout, bottom menu and tip are
     * shown. With several categories the strip is shown and those are hidden.
     */
    private void initPagerAdapter() {
        CategoryConfig config = new CategoryConfig();
        config.typeUrl = resTypeUrl;
        config.dataUrl = effectUrl;
        config.type = "particle";
        if (sortList.size() <= 1) {
            sortLayout.setVisibility(View.GONE);
            settingLayout.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
            config.isHorizontal = true;
            config.isNone = false;
        } else {
            sortLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            config.spanCount = 4;
        }
        // Clears the previous adapter's pages before it is replaced on a reload.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        // Restores the page of the current particle's category. getChecked can be negative when
        // that id is not in the list, so the value is clamped to page 0 below.
        if (currentParticle != null) {
            sortAdapter.selectById(currentParticle.getSortApi().getId());
            currentPage = sortAdapter.getChecked();
        }
        if (currentPage < 0) currentPage = 0;
        pageAdapter = new EditDataPageAdapter(
                this, sortList, effectUrl,
                "particle", isPhoneLayout, columnCount,
                new DataSelectionFragment.OnItemSelectListener() {
                    boolean firstLoad = false;

                    // Only the load of the visible page hides the loading view and syncs the
                    // selection. The first such load also selects item "0" at index 0 and loads
                    // the config of the first category, using the current dataIndex.
                    @Override
                    public void onListChanged(int index, ArrayList data) {
                        if (index == currentPage) {
                            loadingView.setVisibility(View.GONE);
                            selectedId = sortList.get(index).getId();
                            syncSelection();
                            if (!firstLoad) {
                                firstLoad = true;
                                pageAdapter.findSelected("0", 0);
                                loadParticleConfig(sortList.get(0));
                            }
                        }
                    }

                    @Override
                    public void onItemClicked(int position, Object data, ISortApi sortApi) {
                        int time = currentParticle == null ? editorCallback.getCurrentPosition() : TimeUtils.s2ms(currentParticle.getTimelineStart());
                        if (!editorCallback.isPositionValid(time)) {
                            return;
                        }
                        selectedId = sortApi.getId();
                        lastSortId = selectedId;
                        // dataIndex is assigned before loadParticleConfig because that method
                        // looks the icon up by it.
                        dataIndex = position;
                        loadParticleConfig(sortApi);
                        pageAdapter.findSelected(selectedId, dataIndex);
                    }
                });
        viewPager.setAdapter(pageAdapter);
        // Jumps without animation so the restored page shows immediately.
        viewPager.setCurrentItem(currentPage, false);
        // Removes the previous callback so a reload does not leave two listeners updating
        // currentPage.
        if (pageChangeCallback != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectedId = sortList.get(position).getId();
                sortAdapter.selectById(selectedId);
                sortRecycler.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Sets up the horizontal sort strip; clicks on it go to onSortSelected, which moves the pager.
     */
    private void initSortList() {
        sortRecycler = $(R.id.rv_sort);
        viewPager = $(R.id.viewpager);
        sortRecycler.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), context);
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (position, s) -> onSortSelected(position, s));
    }

    /**
     * Clearing currentFragment makes the next back press exit the editor instead of closing a
     * panel.
     */
    private void hideCurrentFragment() {
        if (currentFragment != null) {
            getChildFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
        hintView.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * oldPage is captured before setCurrentItem because the page callback may overwrite
     * currentPage. switchPage needs the page being left, and the new page's item position is reset
     * to 0.
     */
    private void onSortSelected(int position, String s) {
        sortRecycler.smoothScrollToPosition(position);
        selectedId = s;
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchPage(oldPage, position);
            pageAdapter.setFragmentPosition(position, 0);
        }
        currentPage = position;
    }

    /**
     * Both confirm buttons leave through the same path as the back key.
     */
    private void onSureClick(View v) {
        onBackPressed();
    }

    private void onRevokeClick(View v) {
        revokeLast();
    }

    private void onConfirmClick(View v) {
        onBackPressed();
    }

    /**
     * For finishEmitMessage the end time is min(duration, playhead + 30 ms) in seconds. For
     * example, a duration of 10000 ms with the playhead at 9990 ms gives 10.0 s. Particles shorter
     * than 0.1 s are removed from the video with a toast. Longer ones are named, added to the
     * history and enable the revoke button. Either way the unlock is scheduled and
     * emittingParticle cleared. Returning false lets the Handler's own handleMessage run as well.
     */
    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case finishEmitMessage:
                if (emittingParticle != null) {
                    float duration = TimeUtils.ms2s(Math.min(editorCallback.getDuration(), editorCallback.getCurrentPosition() + 30));
                    emittingParticle.freshTime(duration);
                    emittingParticle.getParticle().refreshConfig();
                    if (emittingParticle.getDuration() < 0.1F) {
                        onToast(R.string.vemultitrack_partcle_duration_alert);
                        editorCallback.getEditorVideo().deletePIP(emittingParticle.getParticle(), true);
                    } else {
                        emittingParticle.setName(getResources().getString(R.string.edit_menu_particle));
                        particleHistory.add(emittingParticle);
                        $(R.id.btnRevoke).setEnabled(true);
                    }
                }
                scheduleTouchEnable();
                emittingParticle = null;
                break;
            case enableTouchMessage:
                editorCallback.setOperationEnabled(true);
                break;
        }
        return false;
    }

    public static ParticleFragment newInstance() {
        return new ParticleFragment();
    }

    /**
     * Creates the setting panel once and reuses it. Its listener writes the same fields as the
     * inline bars, so whichever control was moved last wins.
     */
    private void showSettingPanel() {
        if (settingFragment == null) {
            settingFragment = ParticleSettingFragment.newInstance();
            settingFragment.setListener(new ParticleSettingFragment.ParticleSettingListener() {
                @Override
                public void onSpeedChanged(float speed) {
                    particleSpeed = speed;
                }

                @Override
                public void onSizeChanged(float size) {
                    particleSize = size;
                }

                @Override
                public void onDensityChanged(float density) {
                    particleDensity = density;
                }
            });
        }
        showChildFragment(settingFragment);
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once per load. With a current particle it restores that particle's category page, marks
     * its item and recovers dataIndex. Otherwise it selects the first category and page 0, with
     * the first item position.
     */
    private void syncSelection() {
        if (!sortLoaded && pageAdapter != null) {
            sortLoaded = true;
            if (currentParticle != null) {
                lastSortId = currentParticle.getSortApi().getId();
                sortAdapter.selectById(lastSortId);
                if (sortAdapter.getChecked() >= 0) {
                    pageAdapter.switchPage(currentPage, sortAdapter.getChecked());
                    currentPage = sortAdapter.getChecked();
                    sortRecycler.scrollToPosition(currentPage);
                }
                viewPager.setCurrentItem(currentPage, false);
                pageAdapter.setFragmentMark(currentPage, currentParticle.getCategoryApi().getId());
                dataIndex = pageAdapter.indexOfItem(currentPage, currentParticle.getCategoryApi().getId());
            } else {
                sortAdapter.selectPosition(0);
                sortRecycler.scrollToPosition(0);
                viewPager.setCurrentItem(0, true);
                pageAdapter.switchPage(currentPage, 0);
                selectedId = sortAdapter.getSelectedId();
                pageAdapter.findSelected(selectedId, -1);
                pageAdapter.setFragmentPosition(0, 0);
                currentPage = 0;
            }
        }
    }

    /**
     * Undoes the most recent particle: it removes the particle's PIP, seeks back to its start and
     * refreshes the editor. The revoke button stays enabled only while history remains.
     */
    private void revokeLast() {
        if (particleHistory != null && particleHistory.size() > 0) {
            ParticleInfo last = particleHistory.remove(particleHistory.size() - 1);
            editorCallback.getEditorVideo().deletePIP(last.getParticle(), false);
            editorCallback.onSeekTo(last.getStart(), true);
            editorCallback.getEditor().refresh();
            $(R.id.btnRevoke).setEnabled(particleHistory.size() > 0);
        }
    }

    /**
     * Looks up the icon at (currentPage, dataIndex), not from sortApi. Id "-1" clears the
     * selection. If the local path does not exist, the method returns with no change.
     */
    private void loadParticleConfig(ISortApi sortApi) {
        ICategoryApi icon = (ICategoryApi) pageAdapter.getFragmentValue(currentPage, dataIndex);
        if ("-1".equals(icon.getId())) {
            currentParticle = null;
            return;
        }
        if (!FileUtils.isExist(icon.getLocalPath())) {
            return;
        }
        // Reselecting the loaded item while the bottom menu is hidden (the multi-category layout)
        // opens the setting panel instead of reloading.
        if (currentParticle != null && currentParticle.getCategoryApi().getId().equals(icon.getId()) &&
                bottomMenu.getVisibility() == View.GONE) {
            showSettingPanel();
            return;
        }
        // The unpack directory is derived from the icon's file and local path. The archive is
        // unzipped only when that directory is missing, and a failed unzip deletes the partial
        // directory so the next attempt unzips again.
        String directory = StoragePaths.getParticlePath(icon.getFile() + icon.getLocalPath());
        if (!FileUtils.isExist(directory)) {
            try {
                FileUtils.unzip(icon.getLocalPath(), directory);
            } catch (IOException e) {
                FileUtils.deleteAll(directory);
                onToast(e.toString());
                return;
            }
        }
        ParticleConfigInfo configInfo = ParticleManager.getInstance().parsingConfig(directory);
        if (configInfo == null) {
            onToast(getString(R.string.unknown_mistake));
            return;
        }
        // The first valid pick creates currentParticle, and later picks update it in place with a
        // new directory and config.
        if (currentParticle == null) {
            currentParticle = new ParticleInfo(sortApi, icon);
        } else {
            currentParticle.setParticle(sortApi, icon);
        }
        currentParticle.setLocalPath(directory);
        currentParticle.setConfig(configInfo.getConfig(null));
    }

    /**
     * Wires the title, buttons, loading view and inline bars. Cancelling the loading view exits,
     * and retry re-requests categories only once a model exists. The inline bars scale progress to
     * 0..1; for example, progress 30 of max 100 gives 0.3. Only user drags are applied.
     */
    private void initView() {
        $(R.id.btnSure).setOnClickListener(v -> onSureClick(v));

        TextView tv = $(R.id.tvTitle);
        tv.setText(R.string.edit_menu_particle);

        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });

        hintView = $(R.id.tvHint);
        fragmentContainer = $(R.id.fragment);
        initSortList();
        settingLayout = $(R.id.llSetting);
        sizeBar = $(R.id.bar_size);
        densityBar = $(R.id.bar_density);

        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    particleSize = 1.0F * progress / seekBar.getMax();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        densityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    particleDensity = 1.0F * progress / seekBar.getMax();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sortLayout = $(R.id.rlSort);
        bottomMenu = $(R.id.rlBottomMenu);
        tipView = $(R.id.tvTip);
        $(R.id.btnRevoke).setOnClickListener(v -> onRevokeClick(v));
        $(R.id.ivSure).setOnClickListener(v -> onConfirmClick(v));
    }

    /**
     * Reads both URLs from the UI config. If either is empty, an error shows on the loading view
     * and nothing is requested.
     */
    public void loadSortData() {
        this.sortLoaded = false;
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        this.resTypeUrl = config.mResTypeUrl;
        this.effectUrl = config.getEffectUrl();
        if (!TextUtils.isEmpty(this.resTypeUrl) && !TextUtils.isEmpty(this.effectUrl)) {
            sortModel = new SortModelEx(getContext(), this.resTypeUrl, this.effectUrl, "particle", new SortModelEx.SortCallback() {

                @Override
                public void onSortsLoaded(ArrayList<ISortApi> list) {
                    // The list is replaced, and the last used category is re-highlighted by id.
                    sortList.clear();
                    if (null != list && list.size() > 0) {
                        sortList.addAll(list);
                    }

                    sortAdapter.setItems(sortList, 0);
                    sortAdapter.selectById(lastSortId);
                    // The pager is built only while the view exists. An empty result goes to
                    // onFailed, which substitutes a single category "0". That list is not empty,
                    // so the second pass builds the single-category layout rather than looping.
                    if (isActive) {
                        if (sortList.size() <= 0) {
                            onFailed(getString(R.string.data_null));
                        } else {
                            initPagerAdapter();
                        }
                    }
                }

                @Override
                public void onFailed(String s) {
                    ArrayList<ISortApi> list = new ArrayList<>();
                    list.add(new ISortApi("0", "new"));
                    onSortsLoaded(list);
                }
            });
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorCallback = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        if (currentFragment != null) {
            hideCurrentFragment();
            return -1;
        }
        if (particleHistory.size() > 0) {
            editorCallback.getParamHandler().addParticles(particleHistory, true);
        }
        handler.removeCallbacksAndMessages(null);
        editorCallback.getContainer().removeAllViews();
        editorCallback.exitEdit(true);
        emittingParticle = null;
        particleHistory.clear();
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_particle, container, false);
            isPhoneLayout = false;
            columnCount = 4;
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_particle, container, false);
            isPhoneLayout = true;
            columnCount = 1;
        }
        particleHistory.clear();
        isActive = true;
        initView();
        loadSortData();
        addParticleView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        isActive = false;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            addParticleView();
        }
    }

}
