/*
 * Runs the capture-effect template picker: a sort strip kept in step with a ViewPager2 that has
 * one RecorderTempFragment page per sort. setupSorting loads the sorts and puts a likes sort first
 * when TemplateViewModel holds liked items. It then builds the pager and loads the default sort's
 * templates, whose first entry becomes currentTemplate. That template goes through
 * loadTemplateFromFile and downloadOrApply: a cached or downloaded zip is parsed, then loaded by
 * AETemplateUtils2 and applied. Applying sets segment mode on the recorder, calls onReady and
 * publishes the template in CameraViewModel. onItemsLoaded and the apply path call
 * templateListener without checking it, so setListener must run before sort loading finishes.
 */
package com.dalrivio.camera.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.tradplus.ads.LikeInfo;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.RVSortAdapter;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BeautyEffectApplier;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.ParticleModel;
import com.dalrivio.camera.model.PreProcessInfo;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.publik.utils.AETemplateUtils;
import com.dalrivio.camera.utils.AETemplateUtils2;
import com.dalrivio.camera.viewmodel.CameraViewModel;
import com.dalrivio.camera.viewmodel.TemplateViewModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 拍摄特效
 */
public class TemplateFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the NetWorkConfiguration that onCreate reads back.
     */
    private static final String ARG_APPDATA_URL = "configuration";

    private static final String ARG_TEMPLATE_INFO = "aetemplateinfo";

    /**
     * Loads the sorts and each sort's template list; its callbacks build the pager and trigger the
     * first template load.
     */
    private ParticleModel sortLoader;

    private String typeUrl;

    private String appDataUrl;

    private RecyclerView sortRecyclerView;
    private ViewPager2 templatePager;


    private RVSortAdapter sortAdapter;

    /**
     * Template being resolved or applied; replaced by parsed copies after unzip or download, set
     * to null by the none button, and also written from the background task in
     * loadTemplateFromFile.
     */
    private AETemplateInfo currentTemplate;

    private AETemplateInfo initialTemplate;
    /**
     * Set only in onCreate, so a template passed later through setTemplateInfo is swapped in only
     * if one was also passed at creation.
     */
    private boolean hasInitialTemplate = false;

    private NetWorkConfiguration netConfiguration;

    /**
     * Text delivered with a loaded item list; setTemplateInfo uses it to reselect the sort, and a
     * finished download uses it to refresh the first page.
     */
    private String selectedSortKey;

    private CameraViewModel cameraViewModel;

    private TemplateViewModel templateViewModel;

    private View likeView;
    private ImageView likeIcon;
    private TextView likeText;

    private AudioManager audioManager;
    private boolean voiceMuted = false;
    private ImageView voiceSwitchView;
    private ImageView noneIcon;

    /**
     * URL of the template auto-picked from an item list; a finished download refreshes the first
     * page only when its URL matches this.
     */
    private String currentUrl;
    private TemplateListener templateListener;

    private TemplatePagerAdapter pagerAdapter;
    /**
     * Mirrors pager swipes onto the sort strip by checking and scrolling to the same index, so
     * sort and page indices must stay aligned.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            sortAdapter.setChecked(position);
            sortRecyclerView.scrollToPosition(position);
        }
    };

    private void registerPageCallback() {
        templatePager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * 选择当前位置
     */
    private void selectPage(int position, Object data) {
        templatePager.setCurrentItem(position);
    }

    /**
     * Null hides the like button and shows the none icon's n state; otherwise the like state is
     * looked up by URL in TemplateViewModel.
     */
    private void updateTemplateView(AETemplateInfo info) {
        if (info == null) {
            likeView.setVisibility(View.GONE);
            noneIcon.setBackgroundResource(R.drawable.vecamera_template_none_n);
        } else {
            noneIcon.setBackgroundResource(R.drawable.vecamera_template_none_p);
            boolean isFavorite = templateViewModel.hasItem(info.getUrl());
            updateLikeState((isFavorite));
            likeView.setVisibility(View.VISIBLE);
        }
    }

    private void updateLikeState(boolean favorite) {
        likeIcon.setImageResource(favorite ? R.drawable.vecamera_like_p : R.drawable.vecamera_like_n);
        likeText.setText(favorite ? R.string.vecamera_like_p : R.string.vecamera_like);
    }

    /**
     * Tries the cached zip off the calling thread before any download; onEnd always continues with
     * downloadOrApply, which downloads if the data path is still empty.
     */
    private void loadTemplateFromFile() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Snapshot of the template being parsed, so the check below can tell whether
                // another template was chosen meanwhile.
                AETemplateInfo template = currentTemplate;
                String zipPath = RecorderTempFragment.getZipPath(template);
                File file = new File(zipPath);
                if (file.exists()) {
                    try {
                        AETemplateInfo info = AETemplateUtils.parseAE(zipPath);
                        // 解析模板并生成播放资源
                        if (info != null) {
                            // 给从解压包中读取的info拷贝基础信息
                            info.setName(template.getName());
                            info.setIconPath(template.getIconPath());
                            info.setZipFile(zipPath);
                            info.setUrl(template.getUrl());
                            info.setUpdatetime(template.getUpdatetime());
                            // If currentTemplate changed during parsing, the parsed copy is
                            // dropped.
                            if (currentTemplate == template) {
                                currentTemplate = info;
                            }
                        }
                    } catch (JSONException | IOException e) {
                        // A parse error leaves currentTemplate as it was, so downloadOrApply
                        // decides from its data path.
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onEnd() {
                downloadOrApply();

            }
        });

    }

    private void notifyReady() {
        if (templateListener != null) {
            templateListener.onReady();
        }
    }

    /**
     * 分类
     */
    private void setupSorting() {
        sortAdapter = new RVSortAdapter();
        sortRecyclerView.setAdapter(sortAdapter);
        // A tapped sort moves the pager; the page callback then checks that sort in the strip.
        sortAdapter.setOnItemClickListener((position, itemInfo) -> {
            selectPage(position, itemInfo);
        });
        sortLoader = new ParticleModel(new SortModel.SortCallback() {
            @Override
            public void onSuccess(List mDataLs) {

            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onSortsLoaded(ArrayList<ISortApi> infoLs) {
                // A null or empty sort list leaves the pager unbuilt and pagerAdapter null.
                if (infoLs != null && infoLs.size() > 0) {
                    int page = 0;
                    // 是否含有喜欢，后续初始时需要
                    List<LikeInfo> items = templateViewModel.queryItems();
                    List<ISortApi> allPages = new ArrayList<>();
                    // With liked items the likes sort goes first and the default page is 1; e.g.
                    // sorts [A, B] become [Likes, A, B] and A is shown.
                    if (items != null && items.size() > 0) {
                        page = 1;
                        ISortApi allRec = templateViewModel.createLikeSort();
                        allPages.add(allRec);

                    }
                    allPages.addAll(infoLs);
                    // The list must be in the view model before setupPager, whose adapter builds
                    // one page per entry.
                    templateViewModel.getSortListLive().setValue(allPages);
                    setupPager(page);

                    // Only the default sort's templates are loaded here; onItemsLoaded picks the
                    // first of them.
                    sortLoader.loadAeTemplates(allPages.get(page).getId());

                }

            }

            @Override
            public void onItemsLoaded(List mDataLs, String text) {
                // Each non-empty list overwrites selectedSortKey, but the first item is
                // auto-loaded only while the listener reports active.
                if (mDataLs != null && mDataLs.size() > 0) {
                    selectedSortKey = text;
                    if (templateListener.isActive()) {
                        currentTemplate = (AETemplateInfo) mDataLs.get(0);
                        currentUrl = currentTemplate.getUrl();
                        loadTemplateFromFile();
                    }
                }
            }
        }, typeUrl, appDataUrl, "recorderAE");
        sortLoader.loadSorts();
    }

    public static TemplateFragment newInstance(NetWorkConfiguration netConfiguration, AETemplateInfo aeTemplateInfo) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_APPDATA_URL, netConfiguration);
        args.putParcelable(ARG_TEMPLATE_INFO, aeTemplateInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called on each change of liked items. When isLikeSelected() is true, an empty list drops the
     * likes sort and page 0, and a non-empty one reloads page 0. Otherwise a non-empty list adds
     * the likes sort and a page at index 0.
     */
    private void onTemplateListChanged() {
        if (templateViewModel.isLikeSelected()) {

            if (templateViewModel.getItemsLive().getValue().size() == 0) {
                // 没有喜欢页 不显示喜欢分类
                templateViewModel.removeLikeSort();
                removeFirstTemplate();

            } else {
                pagerAdapter.recorderFragments.get(0).loadTemplates();

            }
        } else if (templateViewModel.getItemsLive().getValue().size() > 0) {
            //有喜欢了，显示喜欢分类
            templateViewModel.addLikeSort();
            addTemplatePage();
        }
    }

    /**
     * Keeps the same sort in view after page 0 goes: the index drops by one, floored at 0, e.g.
     * page 2 becomes 1. The adapter is set again so ViewPager2 rebuilds its pages from the edited
     * list.
     */
    private void removeFirstTemplate() {
        int currentPage = templatePager.getCurrentItem();
        currentPage = Math.max(currentPage - 1, 0);
        sortAdapter.updateData(templateViewModel.getSortListLive().getValue(), currentPage);
        pagerAdapter.recorderFragments.remove(0);
        pagerAdapter.notifyDataSetChanged();
        templatePager.setAdapter(pagerAdapter);
        templatePager.setCurrentItem(currentPage);
        refreshPages();
    }

    /**
     * setStreamMute mutes the device's music stream, not only this screen; the icon follows
     * voiceMuted.
     */
    private void updateVoiceIcon() {
        if (audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, voiceMuted);
        }
        voiceSwitchView.setImageResource(
                voiceMuted ? R.drawable.vecamera_recorder_voice_no : R.drawable.vecamera_recorder_voice
        );
    }

    /**
     * Segment mode is used only when the first preprocess step of currentTemplate is a segment; a
     * null template or an empty list clears segmentation instead.
     */
    private void checkSegmentAndPlay() {
        List<PreProcessInfo> processInfoList = currentTemplate != null ? currentTemplate.getProcessInfoList() : null;
        if (processInfoList != null && processInfoList.size() > 0 && processInfoList.get(0).isSegment()) {
            templateListener.getRecorder().applySegment();
        } else {
            startPreview();
        }
    }

    private void startPreview() {
        templateListener.getRecorder().clearSegment();
    }

    private void initView() {
        sortRecyclerView = (RecyclerView) findView(R.id.rv_sort);
        templatePager = (ViewPager2) findView(R.id.view_pager_temp);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        voiceSwitchView = (ImageView) findView(R.id.btnVoiceSwitch);
        voiceSwitchView.setOnClickListener(view -> {
            onVoiceToggle(view);
        });
        findView(R.id.btnTempClose).setOnClickListener(view -> {
            onCloseClick(view);
        });
        noneIcon = $(R.id.ivNone);
        noneIcon.setOnClickListener(view -> {
            onNoneClick(view);
        });
    }

    /**
     * Mirror of removeFirstTemplate: the likes page goes in at 0 and the index rises by one, e.g.
     * 1 becomes 2, so the same sort stays shown.
     */
    private void addTemplatePage() {
        int currentPage = templatePager.getCurrentItem();
        currentPage += 1;
        sortAdapter.updateData(templateViewModel.getSortListLive().getValue(), currentPage);
        // Entry 0 is the likes sort here because onTemplateListChanged calls addLikeSort just
        // before.
        pagerAdapter.recorderFragments.add(0, pagerAdapter.createPageFragment(templateViewModel.getSortListLive().getValue().get(0)));
        pagerAdapter.notifyDataSetChanged();
        templatePager.setAdapter(pagerAdapter);
        templatePager.setCurrentItem(currentPage);
        refreshPages();
    }

    private void refreshPages() {
    }

    /**
     * Order matters: recorder segment state first, then onReady, then publishing to
     * CameraViewModel, whose observer updates the like and none views.
     */
    private void applyTemplate(AETemplateInfo info) {
        checkSegmentAndPlay();
        notifyReady();
        cameraViewModel.getSelectedTemplate().setValue(info);

    }

    private View findView(int id) {
        return mRoot.findViewById(id);
    }

    /**
     * Returns null on a parse error or when parseAE gives null; downloadOrApply then sees no
     * template and only calls onReady.
     */
    private AETemplateInfo parseTemplate(String zipFile, AETemplateInfo template) {
        try {
            AETemplateInfo info = AETemplateUtils.parseAE(zipFile);
            if (info != null) {
                info.setName(template.getName());
                info.setIconPath(template.getIconPath());
                info.setZipFile(zipFile);
                info.setUrl(template.getUrl());
                info.setUpdatetime(template.getUpdatetime());
                return info;
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param currentPage 决定默认在哪个位置
     */
    private void setupPager(int currentPage) {
        // The sort strip is checked at currentPage first. The page callback is removed and
        // re-added after 500 ms, so page changes in that window, including the jump below, do not
        // reach the strip.
        sortAdapter.updateData(templateViewModel.getSortListLive().getValue(), currentPage);
        pagerAdapter = new TemplatePagerAdapter(this);
        templatePager.setAdapter(pagerAdapter);
        templatePager.unregisterOnPageChangeCallback(pageChangeCallback);
        templatePager.postDelayed(() -> registerPageCallback(), 500);
        // 跳转到指定页面
        templatePager.setCurrentItem(currentPage, false);
        refreshPages();
    }

    private void onVoiceToggle(View view) {
        voiceMuted = !voiceMuted;
        updateVoiceIcon();
    }

    private void onCloseClick(View view) {
        if (templateListener != null) {
            templateListener.onSure();
        }
    }

    /**
     * Clears the effect: applyTemplate(null) clears segments, calls onReady and publishes null,
     * AETemplateUtils2 unloads, and the current page is told nothing is selected.
     */
    private void onNoneClick(View view) {
        noneIcon.setBackgroundResource(R.drawable.vecamera_template_none_n);
        int currentPage = templatePager.getCurrentItem();
        currentTemplate = null;
        applyTemplate(null);
        finishSelection(true);
        pagerAdapter.setPageInfo(currentPage, null);

    }

    /**
     * true unloads through loadTemplate(null, null); false re-runs the download-or-apply path for
     * currentTemplate.
     */
    public void finishSelection(boolean reset) {
        if (reset) {
            AETemplateUtils2.loadTemplate(null, null);
        } else {
            downloadOrApply();
        }

    }

    /**
     * Stores the template for the next downloadOrApply. When a template and sort are known and the
     * pager exists, it also reselects the remembered sort and marks currentTemplate on that page.
     */
    public void setTemplateInfo(AETemplateInfo info) {
        initialTemplate = info;
        if (currentTemplate != null && selectedSortKey != null && pagerAdapter != null) {
            sortAdapter.selectItemById(selectedSortKey);
            templatePager.setCurrentItem(sortAdapter.getChecked());
            pagerAdapter.setPageInfo(sortAdapter.getChecked(), currentTemplate);
        }

    }

    public void setListener(TemplateListener templateListener) {
        this.templateListener = templateListener;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is used unchecked, so the fragment has to be created through newInstance.
        netConfiguration = getArguments().getParcelable(ARG_APPDATA_URL);
        initialTemplate = getArguments().getParcelable(ARG_TEMPLATE_INFO);
        hasInitialTemplate = (initialTemplate != null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_preview_template_layout, container, false);
        // Both view models come from the activity, so liked items and the selected template are
        // shared with other users of that activity's scope.
        templateViewModel = new ViewModelProvider(requireActivity()).get(TemplateViewModel.class);
        likeView = $(R.id.likeView);
        likeIcon = $(R.id.ivLike);
        likeText = $(R.id.tvLike);
        // 素材的URL。
        typeUrl = netConfiguration.mTypeUrl;
        appDataUrl = netConfiguration.mAppDataUrl;
        cameraViewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        likeView.setOnClickListener((view) -> {
            // The like state is read back from the label text, so it relies on updateLikeState
            // having set that string.
            boolean isLike = likeText.getText().toString().equals(getString(R.string.vecamera_like_p));
            if (isLike) {
                // Liking acts on the template published in CameraViewModel, not on
                // currentTemplate.
                AETemplateInfo template = cameraViewModel.getSelectedTemplate().getValue();
                if (template != null) {
                    templateViewModel.removeItem(template.getUrl());
                }
                updateLikeState(false);
            } else {
                updateLikeState(true);
                AETemplateInfo template = cameraViewModel.getSelectedTemplate().getValue();
                if (template != null) {
                    templateViewModel.addItem(template.getUrl(), template.getName(), template.getIconPath(), template.getUpdatetime());

                }
            }
        });
        // Each change in liked items may add or remove the likes page.
        templateViewModel.getItemsLive().observe(getViewLifecycleOwner(), (templates) -> {

            onTemplateListChanged();

        });

        cameraViewModel.getSelectedTemplate().observe(getViewLifecycleOwner(), (template) -> {
            updateTemplateView(template);
        });
        // initView must come first, because setupSorting needs sortRecyclerView and the pager.
        initView();
        setupSorting();
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (templatePager != null) {
            // Stops pager swipes from reaching the sort strip after the view is gone.
            templatePager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (templateListener != null) {
            // The recorder pauses and resumes with this fragment.
            templateListener.getRecorder().pause();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (templateListener != null) {
            templateListener.getRecorder().resume();
        }

    }

    /**
     * No template only reports ready. An empty data path downloads the zip to its cache path, then
     * parses it and calls this again. A data path loads through AETemplateUtils2 and applies the
     * result.
     */
    public void downloadOrApply() {
        if (currentTemplate == null) {
            notifyReady();
            return;
        }

        // An initial template from the arguments or from setTemplateInfo replaces the current
        // template once.
        if (hasInitialTemplate && initialTemplate != null) {
            // Once consumed, initialTemplate is null, so later calls keep currentTemplate.
            currentTemplate = initialTemplate;
            initialTemplate = null;
        }
        if (TextUtils.isEmpty(currentTemplate.getDataPath())) {
            // Without a network nothing is applied and onReady is not called.
            if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                return;
            }

            String path = RecorderTempFragment.getZipPath(currentTemplate);
            AETemplateInfo template = currentTemplate;
            // The URL's hashCode serves as the download id.
            DownLoadUtils download = new DownLoadUtils(getContext(), template.getUrl().hashCode(), template.getUrl(), path);
            download.DownFile(new IDownListener() {
                @Override
                public void onProgress(long id, int progress) {

                }

                @Override
                public void Finished(long id, String filePath) {
                    File file = new File(path);
                    // The first page is refreshed only if this download is the auto-picked
                    // template.
                    if (TextUtils.equals(currentUrl, template.getUrl())) {
                        if (pagerAdapter != null && pagerAdapter.recorderFragments.size() > 0) {
                            pagerAdapter.recorderFragments.get(0).refreshBySortId(selectedSortKey);
                        }
                    }
                    if (file.exists()) {
                        // The parsed copy replaces currentTemplate whatever is current now; the
                        // recursive call takes the load branch if parsing filled the data path.
                        currentTemplate = parseTemplate(file.getAbsolutePath(), template);
                        downloadOrApply();
                    }

                }

                @Override
                public void Canceled(long id) {

                }

                @Override
                public void onFailed(long id, int errorCode) {

                }
            });
        } else {
            AETemplateUtils2.loadTemplate(currentTemplate, new AETemplateUtils2.AETemplateListener() {
                @Override
                public void onTemplateLoaded(AETemplateInfo info) {
                    // Applied only when loading succeeds.
                    applyTemplate(info);
                }

                @Override
                public void onTemplateLoadFailed(String errorMsg) {
                }
            });
        }
    }

    /**
     * Host callbacks: onReady after each apply or when there is no template, getRecorder for
     * segment and pause/resume control, isActive gating the auto-load of the first template, and
     * onSure from the close button.
     */
    public interface TemplateListener {

        void onReady();

        BeautyEffectApplier getRecorder();

        boolean isActive();

        void onSure();
    }

    /**
     * Keeps its own page fragments, one per sort at construction time; createFragment hands out
     * these stored instances, so edits to recorderFragments need notifyDataSetChanged and a fresh
     * setAdapter, as the callers do.
     */
    private class TemplatePagerAdapter extends FragmentStateAdapter {
        public ArrayList<RecorderTempFragment> recorderFragments = new ArrayList<>();


        public TemplatePagerAdapter(@NonNull Fragment fragment) {
            super(fragment);

            for (int i = 0, size = templateViewModel.getSortListLive().getValue().size(); i < size; i++) {
                recorderFragments.add(createPageFragment(templateViewModel.getSortListLive().getValue().get(i)));

            }
        }

        private void onTemplateSelected(AETemplateInfo templateInfo, String sortKey) {
            // Shows the green-screen toast when the checked sort, at an index above 0, has the
            // name given in this check.
            if (sortAdapter.getChecked() > 0 && sortAdapter.getItemSafe(sortAdapter.getChecked()).getName().equals("绿幕")) {
                onToast(getString(R.string.vecamera_green_screen));
            }
            // A template picked on any page becomes current and is applied directly, without
            // downloadOrApply; the sort key is posted to getTextLive.
            currentTemplate = templateInfo;
            applyTemplate(currentTemplate);
            templateViewModel.getTextLive().postValue(sortKey);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return recorderFragments.get(position);
        }

        @Override
        public int getItemCount() {
            return recorderFragments.size();
        }

        public RecorderTempFragment createPageFragment(ISortApi info) {
            // Each page loads the templates of its sort id from appDataUrl and reports picks back
            // through onTemplateSelected.
            RecorderTempFragment pageFragment = RecorderTempFragment.newInstance(appDataUrl, info.getId());
            pageFragment.setSelectListener((templateInfo, sortKey) -> {
                onTemplateSelected(templateInfo, sortKey);
            });
            return pageFragment;
        }

        public void setPageInfo(int currentPage, AETemplateInfo currentTemplate) {
            // currentPage must be a valid index into recorderFragments; null marks no selection on
            // that page.
            recorderFragments.get(currentPage).setSelectedTemplate(currentTemplate);
        }
    }
}
