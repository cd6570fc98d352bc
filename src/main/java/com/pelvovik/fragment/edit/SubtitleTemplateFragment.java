/*
 * Lets the user pick a subtitle template from server-loaded categories and apply it to the host
 * editor's preview, then edit its caption text. onAttach reads the host and two URLs, and
 * onCreateView picks a pad or phone layout before initView wires the controls and loadSortData
 * fetches categories. A successful load builds one pager page per category, and clicking a
 * template there runs applyTemplate, which creates or updates templateInfo and pushes it to the
 * preview controller. The fields templateInfo, currentPage and selectedSortId are shared by all
 * these steps, and applySelection uses them to restore the pager and list when data arrives or the
 * fragment is shown again.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.OverlayEditController;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * 字幕模板
 */
public class SubtitleTemplateFragment extends BaseFragment {

    /**
     * Host activity, cast from the Context in onAttach; every editor call in this class goes
     * through it.
     */
    private EditorHost editor;
    /**
     * Both URLs come from the arguments; if either is empty, loadSortData shows an error instead
     * of loading.
     */
    private String typeUrl;
    private String dataUrl;

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;

    private SortAdapter sortAdapter;
    /**
     * One list shared by sortAdapter and pageAdapter; it is cleared and refilled on each
     * successful load.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();
    private EditDataPageAdapter pageAdapter;
    private String category;
    /**
     * Index of both the visible pager page and the checked category; onPageSelected,
     * onSortSelected and applySelection keep it in step.
     */
    private int currentPage = 0;
    private String selectedSortId;
    /**
     * Position of the chosen template within the current page, or -1 when none is chosen.
     */
    private int selectedItem;
    private SortModelEx sortModel;
    /**
     * Template being edited; while it is null the next click creates a new one, and onBackPressed
     * resets it to null.
     */
    private WordTemplateInfo templateInfo;
    private ImageView cancelView;
    /**
     * Set in onCreateView before initView, so initView's pad-only branch sees the real value.
     */
    private boolean isPad = false;
    private OverlayEditController previewController;
    private LinearLayout inputLayout;
    private TextView subtitleText;
    private EditText subtitleEdit;

    private void initView() {
        sortRecycler = $(R.id.template_sort);//分类
        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);
        // Cancel leaves the panel; reload can only retry when sortModel exists, which it does not
        // when a URL was empty.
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

        inputLayout = $(R.id.ll_input);
        subtitleText = $(R.id.et_subtitle);
        subtitleEdit = $(R.id.et_subtitles);
        subtitleEdit.setOnClickListener(this::onInputClick);
        subtitleText.setOnClickListener(this::onSubtitleClick);
        // Only the pad layout writes typed text into the template live; empty text is skipped, so
        // deleting every character keeps the template's last text.
        if (isPad) {
            subtitleEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    boolean isEmpty = s.length() <= 0;
                    if (templateInfo != null && !isEmpty) {
                        String text = s.toString();
                        templateInfo.setText(text);
                        templateInfo.refreshMeasuring();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        $(R.id.iv_clear).setOnClickListener(this::clearInput);
        $(R.id.input_save).setOnClickListener(this::onSaveClick);
        cancelView = $(R.id.cancel);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    /**
     * Clears the template's text, refreshes it, and shows its hint in the label; the edit box is
     * emptied in every branch.
     */
    private void clearInput(View view) {//清除按钮
        if (templateInfo != null) {
            templateInfo.setText(null);
            templateInfo.refresh();
            String hint = templateInfo.getHintText();
            if (hint == null) {
                subtitleText.setText("");
                subtitleEdit.setText("");
            } else {
                subtitleText.setText(hint);
                subtitleEdit.setHint(hint);
                subtitleEdit.setText("");
            }
        } else {
            subtitleText.setText("");
            subtitleEdit.setText("");
        }
    }

    private void onSaveClick(View view) {
        onBackPressed();
    }

    /**
     * Saving and cancelling both leave through onBackPressed, which does the cleanup.
     */
    private void onCancelClick(View view) {//取消按钮
        onBackPressed();
    }

    /**
     * 恢复退出时的选择
     */
    private void reapplySelection() {
        // Posted from onHiddenChanged so the restore runs after the view is laid out again.
        applySelection();
    }

    /**
     * 恢复退出时的选择
     */
    private void applySelection() {
        // With a template, selection follows its category; without one, everything resets to the
        // first category with no item chosen.
        if (templateInfo != null) {
            category = templateInfo.getCategory();
            sortAdapter.selectById(templateInfo.getCategory());
            if (sortAdapter.getChecked() >= 0) {
                // switchPage gets the old page before currentPage is overwritten; for example, on
                // page 0 with the template in category 2 this calls switchPage(0, 2) and sets
                // currentPage to 2. If the category is not found, getChecked is negative and the
                // page stays unchanged.
                pageAdapter.switchPage(currentPage, sortAdapter.getChecked());
                currentPage = sortAdapter.getChecked();

            }
            sortRecycler.scrollToPosition(currentPage);
            viewPager.setCurrentItem(currentPage, false);

            pageAdapter.setFragmentMark(currentPage, templateInfo.getResourceId());
            selectedItem = pageAdapter.indexOfItem(currentPage, templateInfo.getResourceId());
            showCaptionInput();
        } else {
            // Captured before currentPage is reset, so switchPage knows which page is being left.
            int oldPage = currentPage;
            currentPage = 0;
            selectedItem = -1;
            sortAdapter.selectPosition(0);
            sortRecycler.scrollToPosition(0);
            viewPager.setCurrentItem(0, true);

            pageAdapter.switchPage(oldPage, 0);
            selectedSortId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(selectedSortId, -1);
            pageAdapter.setFragmentPosition(0, 0);
            if (!isPad) {
                cancelView.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the input row's space in the layout while the cancel button
                // takes its place.
                inputLayout.setVisibility(View.INVISIBLE);
            } else {
                cancelView.setVisibility(View.GONE);
            }
        }
    }

    private void showCaptionInput() {
        if (templateInfo == null) {
            return;
        }
        // Hint falls back from the current text, to the template's hint, to a default string
        // resource.
        String hint = templateInfo.getText();
        if (TextUtils.isEmpty(hint)) {
            hint = templateInfo.getHintText();
            if (hint == null) {
                hint = getString(R.string.please_sub_hint);
            }
        }
        subtitleEdit.setHint(hint);

        subtitleText.setText(hint);

        inputLayout.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.GONE);
        if (previewController != null) {
            // Whenever the keyboard shows or hides, the label is refreshed from the caption's
            // current text.
            previewController.setKeyboardCallback(new OverlayEditController.KeyboardCallback() {
                @Override
                public void onKeyboardVisible(boolean visible) {
                    if (templateInfo != null) {
                        subtitleText.setText(templateInfo.getCaption().getText());
                    }
                }

                @Override
                public void onDelete() {
                }
            });
        }
    }

    /**
     * 添加模板
     */
    private void applyTemplate(WordTemplateInfo resourceData) {
        // A new template is created only when none is being edited; otherwise the existing one
        // takes the new resource.
        if (resourceData == null) {
            return;
        }
        if (templateInfo == null) {//新建
            templateInfo = new WordTemplateInfo(resourceData.getUrl(), resourceData.getIcon());
            templateInfo.setId(TimeUtils.createId());
            templateInfo.setVirtualVideo(editor.getEditorVideo(), editor.getEditor());
            if (editor.isSceneMode()) {//贴场景模板
                Scene scene = editor.getCurrentScene();
                templateInfo.setApplyScene(scene, true);
                int[] time = editor.getTimeRange();
                templateInfo.setTimeline(time[0], time[1]);
            } else {
                // Worked case: position 5000, duration 6000 and getNoneIndex 500 give start 4900
                // and end min(7900, 5500) = 5500.
                int duration = 3000;
                int start = editor.getCurrentPosition();
                // Near the start the template begins at 0 and the editor seeks to 100 instead of
                // subtracting.
                if (start < 100) {
                    start = 0;
                    editor.onSeekTo(100, false);
                } else {
                    start -= 100;
                }
                int end = Math.min(start + duration, editor.getDuration() - editor.getParamHandler().getNoneIndex());
                templateInfo.setTimeline(start, end);
            }
            //添加到虚拟视频
            int index = editor.getParamHandler().addWordTemplate(templateInfo, Boolean.TRUE);
            if (isPad) {
                editor.selectById(templateInfo.getId());
            }
            previewController.selectByType(index, 3001);
        } else {
            // The caption's current objects are removed before the URL is swapped for the new
            // resource.
            templateInfo.getCaption().removeListLiteObject();
            templateInfo.setUrl(resourceData.getUrl(), resourceData.getIcon());
        }
        templateInfo.setNetworkId(resourceData.getCategory(), resourceData.getResourceId());

        //初始化字幕
        FrameLayout container = editor.getContainer();
        // Width over height of the preview container; a 1080 by 1920 container gives 0.5625.
        float previewAsp = container.getWidth() * 1.0f / container.getHeight();
        templateInfo.setPreviewAsp(previewAsp);
        // The template's layout config is parsed from the resource's downloaded local file.
        SubTemplateInfo templateInfo1 = SubTemplateManager.getInstance().parsingConfig(resourceData.getLocalPath());
        templateInfo.setTemplateInfo(templateInfo1);
        //更新时间轴
        previewController.onGetPosition(editor.getCurrentPosition());
        if (!isPad) {
            editor.selectById(templateInfo.getId());
        }

        previewController.unregisterLabelReceiver();
        //应用到预览
        if (templateInfo.getCaption().isAutoSize()) {//自适应
            templateInfo.refresh(true);
            previewController.onGetPosition(editor.getCurrentPosition());
        } else {
            templateInfo.getCaption().cutoverCaption(previewController.getLabelReceiver());
        }

        showCaptionInput();
        if (editor.isSceneMode()) {//更新特效界面
            editor.refreshEffect(true);
        }
    }

    private void hideKeyboard() {
        InputUtls.hideKeyboard(subtitleEdit);
    }

    private void loadSortData() {
        // Categories scroll horizontally in a single row.
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), context);
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.enablePoint();
        sortAdapter.setOnItemClickListener((GenericCallback<String>) this::onSortSelected);
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            // The false argument to loadError is the only difference from the failure callback's
            // call.
            loadingView.loadError(getString(R.string.url_null), false);
        } else {
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "text_template", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> resources) {
                    sortItems.clear();
                    sortItems.addAll(resources);
                    sortAdapter.setItems(sortItems, 0);
                    if (sortItems.size() <= 0) {
                        // Calls the callback's own onFailed, so an empty list is shown as an error
                        // instead of building pages.
                        this.onFailed(getString(R.string.data_null));
                    } else {
                        initPageAdapter();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            sortModel.getApiSort();
        }
    }

    private void initPageAdapter() {
        // The category strip is hidden when there is at most one category.
        sortRecycler.setVisibility(sortItems.size() <= 1 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) {
            // Fragments from a previous load are cleared before a new adapter replaces the old
            // one.
            pageAdapter.clearFragments();
        }
        pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, "text_template", false, 4
                , new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onListChanged(int index, ArrayList resources) {
                // Only the visible page's data hides the loader and restores selection; other
                // pages finishing later are ignored.
                if (index == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    selectedSortId = sortItems.get(index).getId();
                    applySelection();
                }
            }

            @Override
            public void onItemClicked(int index, Object obj, ISortApi sortInfo) {
                // Clicks on objects other than WordTemplateInfo are ignored.
                if (obj instanceof WordTemplateInfo) {
                    selectedItem = index;
                    pageAdapter.findSelected(selectedSortId, selectedItem);
                    applyTemplate((WordTemplateInfo) obj);
                }
            }
        });

        currentPage = 0;
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);

        // Keeps every category page alive; the size is at least 1 here because an empty list never
        // reaches this method.
        viewPager.setOffscreenPageLimit(sortItems.size());
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the category strip in step with the pager.
                currentPage = position;
                selectedSortId = sortItems.get(position).getId();
                sortAdapter.selectById(selectedSortId);
                sortRecycler.scrollToPosition(position);
            }
        });
    }

    /**
     * 分类切换
     */
    private void onSortSelected(int position, String id) {
        // The old page is captured before currentPage changes so switchPage can move from it, and
        // the new page is scrolled to its top item.
        selectedSortId = id;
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

    private void onInputClick(View view) {
        // Without a template there is nothing to edit, so the keyboard is hidden.
        if (templateInfo == null) {
            hideKeyboard();
            return;
        }

        if (TextUtils.isEmpty(templateInfo.getText())) {
            subtitleEdit.setHint(templateInfo.getHintText());
            subtitleEdit.setText("");
        } else {
            subtitleEdit.setText(templateInfo.getText());
            // Puts the cursor after the last character of the existing text.
            subtitleEdit.setSelection(templateInfo.getText().length());
        }
        showKeyboard();
    }

    private void onSubtitleClick(View view) {
        if (previewController != null) {
            previewController.editWordTemplateCaption();
        }
    }

    /**
     * The argument keys here must match the ones read in onAttach.
     */
    public static SubtitleTemplateFragment newInstance(String typeUrl, String dataUrl) {
        SubtitleTemplateFragment fragment = new SubtitleTemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param_type_url", typeUrl);
        bundle.putString("param_data_url", dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost, or this cast throws ClassCastException.
        editor = (EditorHost) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("param_type_url");
            dataUrl = getArguments().getString("param_data_url");
        }
    }

    /**
     * On pad the input is emptied; the keyboard callback is dropped and the editor leaves edit
     * mode. On phone the template is reselected, and templateInfo is cleared so the next pick
     * creates a new template. Always returns -1.
     */
    @Override
    public int onBackPressed() {
        if (isPad) {
            hideKeyboard();
            subtitleEdit.setText("");
            subtitleEdit.setHint("");

        }
        if (previewController != null) {
            previewController.setKeyboardCallback(null);
        }
        editor.setEditing(false);
        editor.exitEdit(false);
        if (templateInfo != null && !isPad) {
            editor.selectById(templateInfo.getId());
        }
        templateInfo = null;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout and the text-watcher branch in initView both depend on this flag.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_subtitle_template, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_subtitle_template, container, false);
        }
        initView();
        loadSortData();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores selection only when the fragment is being shown and its pages already exist.
        if (hidden == false && pageAdapter != null) {
            //恢复对应页面的选中状态
            viewPager.post(this::reapplySelection);
        }
    }

    /**
     * On pad the view must already exist and the template must be non-null, since both are used
     * right away.
     */
    public void setTemplate(WordTemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
        if (isPad) {
            subtitleEdit.setHint(templateInfo.getHintText());
            subtitleEdit.setText(this.templateInfo.getText());
        }
    }

    public void setPreviewController(OverlayEditController previewController) {
        this.previewController = previewController;
    }

    /**
     * Opens the soft keyboard on the caption edit box.
     */
    public void showKeyboard() {
        InputUtls.showInput(subtitleEdit);
    }

    public void onSure() {

    }
}
