/*
 * Lets the user set the background of the editor's current scene to a solid color, a picture (a
 * preset, a downloaded item or a file picked from the device), or a blurred copy of the scene's
 * first media, and can copy that choice to every scene. refreshBackground takes the current scene
 * from the CanvasHost and caches its first MediaObject and its ExtSceneParam tag. It then syncs
 * the color picker, blur bar and picture list to that tag. Each panel handler changes the scene
 * background, records the choice in the same tag (color, bgPath, bgBlur, where -1 or null means
 * unset) and pushes it through updateScene. The mode field picks which panel is visible and what
 * apply-all copies.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AppPrefs;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 画布
 */
public class CanvasFragment extends BaseFragment {
    /**
     * The host; it is taken from the host context in onAttach and must be set before any panel
     * action runs.
     */
    private CanvasHost editor;
    /**
     * Current scene, its first media and its ExtSceneParam tag. refreshBackground reloads all
     * three together, and every panel handler reads them.
     */
    private Scene scene;
    private MediaObject sceneMedia;
    private ExtSceneParam sceneParam;
    //-1：无模式 0：颜色模式 1：图片模式 2：模糊模式
    private int mode = -1;
    private HorizontalScrollView colorScrollView;
    private ImageAdapter imageAdapter;
    private ExtSeekBar2 blurSeekBar;
    /**
     * Background media built by the blur panel. The seek bar reuses it only while it is still the
     * scene's background, and onBlurNoneClick clears it.
     */
    private MediaObject blurMedia;
    private LinearLayout menuLayout;
    private LinearLayout colorLayout;
    private RelativeLayout styleLayout;
    private LinearLayout blurLayout;
    private TextView applyAllButton;
    private ImageView sureButton;
    private CustomLoadingView loadingView;
    private SortModelEx sortModel;
    private RecyclerView styleList;
    private ColorDragView colorView;
    private ActivityResultLauncher<SelectMediaContract.SelectParams> mediaPicker;

    /**
     * Items shown by imageAdapter. Slot 0 is the none entry and slot 1 opens the media picker.
     * Slot 2 may hold one local file, marked by a URL starting with "/". The remaining items come
     * from sortModel.
     */
    private ArrayList<ImageBean> imageBeans = new ArrayList<>();
    /**
     * Message 0x17 hides the loading view, and loadBackgroundData sends it 500 ms after data
     * arrives. onDestroy clears the handler and sets it to null, which is why callers check it for
     * null.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0x17) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    /**
     * Confirming keeps every change already applied and, through onBackPressed, returns to the
     * menu.
     */
    private void onSureClick(View v) {
        onBackPressed();
    }

    /**
     * Copies the open panel's setting to every scene from the host, creating an ExtSceneParam tag
     * on scenes that have none. In mode -1 nothing is copied, but the toast still shows.
     */
    private void onApplyAllClick(View v) {
        editor.onVideoPause();
        List<com.alvaza.models.Scene> sceneList = editor.getSceneList();
        if (mode == 0) {
            // The color is read back from the current scene's background rather than from
            // sceneParam.
            final int color = scene.getBackgroundColor();
            for (com.alvaza.models.Scene scene : sceneList) {
                Object tag = scene.getTag();
                ExtSceneParam params;
                if (tag instanceof ExtSceneParam) {
                    params = (ExtSceneParam) tag;
                } else {
                    params = new ExtSceneParam();
                    scene.setTag(params);
                }
                params.setColor(color);
                params.setBgBlur(-1);
                params.setBgPath(null);
                scene.setBackground(color);
                editor.getVirtualVideo().updateScene(scene);
            }
        } else if (mode == 1) {
            // One MediaObject is set as the background of every scene. If the current scene has no
            // background (the none item), color, path and blur are cleared on every scene instead.
            MediaObject media = scene.getBackground();
            if (media != null) {
                media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                for (com.alvaza.models.Scene scene : sceneList) {
                    Object tag = scene.getTag();
                    ExtSceneParam params;
                    if (tag instanceof ExtSceneParam) {
                        params = (ExtSceneParam) tag;
                    } else {
                        params = new ExtSceneParam();
                        scene.setTag(params);
                    }
                    params.setBgPath(media.getMediaPath());
                    scene.setBackground(media);
                    editor.getVirtualVideo().updateScene(scene);
                }
            } else {
                for (com.alvaza.models.Scene scene : sceneList) {
                    Object tag = scene.getTag();
                    ExtSceneParam params;
                    if (tag instanceof ExtSceneParam) {
                        params = (ExtSceneParam) tag;
                    } else {
                        params = new ExtSceneParam();
                        scene.setTag(params);
                    }
                    scene.setBackground(null);
                    params.setBgBlur(-1);
                    params.setBgPath(null);
                    params.setColor(-1);
                    editor.getVirtualVideo().updateScene(scene);
                }
            }
        } else if (mode == 2) {
            // Blur strength from 0 to 1, e.g. progress 30 of max 100 gives 0.3. Each scene gets
            // its own blur media, built from that scene's first media and sized to the host
            // container.
            float progress = blurSeekBar.getProgress() * 1.0f / blurSeekBar.getMax();
            for (com.alvaza.models.Scene scene : sceneList) {
                Object tag = scene.getTag();
                ExtSceneParam params;
                if (tag instanceof ExtSceneParam) {
                    params = (ExtSceneParam) tag;
                } else {
                    params = new ExtSceneParam();
                    scene.setTag(params);
                }
                params.setBgBlur(progress);
                try {
                    MediaObject sceneMedia = (MediaObject) scene.getAllMedia().get(0);
                    MediaObject blurMedia = new MediaObject(getContext(), sceneMedia.getMediaPath());
                    TimeUtils.applyBlurBackground(sceneMedia, blurMedia, params.getBgBlur(),
                            editor.getContainer().getWidth(), editor.getContainer().getHeight());
                    scene.setBackground(blurMedia);
                    editor.getVirtualVideo().updateScene(scene);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        onToast(getString(R.string.set_to_all));
    }

    private void applyBlurProgress() {
        // Maps the stored 0 to 1 blur back to bar units, e.g. 0.3 with max 100 gives 30. An unset
        // value of -1 gives a negative progress, which SeekBar clamps to its minimum.
        blurSeekBar.setProgress((int) (sceneParam.getBgBlur() * blurSeekBar.getMax()));
    }

    /**
     * Starts the asynchronous fetch of background pictures. The callback rebuilds imageBeans with
     * the two fixed entries first and then reselects the current background through
     * refreshBackground.
     */
    private void loadBackgroundData() {
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        //背景数据
        sortModel = new SortModelEx(getContext(), uiConfig.mResTypeUrl,
                uiConfig.backgroundUrl, "bg_style", new SortModelEx.DataCallback() {
            @Override
            public void onDataLoaded(List datas, String subfix) {
                if (imageBeans == null) {
                    imageBeans = new ArrayList<>();
                } else {
                    imageBeans.clear();
                }
                // The two fixed entries at positions 0 and 1 that onStyleItemClick handles
                // specially.
                imageBeans.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.none_gray, (R.drawable.none_gray)));
                imageBeans.add(new ImageBean("res://drawable-xhdpi/" + R.drawable.bg_style_local, (R.drawable.bg_style_local)));
                imageBeans.addAll(datas);
                imageAdapter.setImages(imageBeans, 0);
                // If only the two fixed entries are present, the fetch returned nothing, and the
                // loading view shows an error.
                if (imageBeans.size() <= 2) {
                    onFailed(getString(R.string.data_null));
                } else {
                    refreshBackground();
                    // After onDestroy the handler is null, so the view is hidden directly.
                    // Otherwise any pending hide is replaced by one 500 ms later.
                    if (handler == null) {
                        loadingView.setVisibility(View.GONE);
                    } else {
                        handler.removeMessages(0x17);
                        handler.sendEmptyMessageDelayed(0x17, 500);
                    }
                }
            }

            @Override
            public void onFailed(String message) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(message);
            }
        });
        sortModel.getBackgroundData("0");
        // The loading view stays visible only while the picture panel is open; in every other mode
        // it is hidden at once.
        if (mode != 1) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public static CanvasFragment newInstance() {
        return new CanvasFragment();
    }

    /**
     * Shows the canvas hint only once. The first call clears the stored flag, so later calls do
     * nothing.
     */
    private void showCanvasPrompt() {
        if (AppPrefs.isFirstCanvasCover()) {
            AppPrefs.setFirstCanvasCover(false);
            onToast(getString(R.string.prompt_canvas));
        }
    }

    /**
     * 切换面板
     *
     * @param newMode 要切换的模式
     */
    private void switchPanel(int newMode) {
        // mode is set before refreshBackground so the cached scene is current. If no scene, tag or
        // media is available, mode falls back to -1 and the visible layouts stay as they were.
        mode = newMode;
        refreshBackground();
        if (scene == null || sceneParam == null || sceneMedia == null) {
            mode = -1;
            return;
        }
        // Every layout is hidden first, so exactly one of the three panels or the menu ends up
        // visible. Confirm and apply-all show only inside a panel.
        colorLayout.setVisibility(View.GONE);
        styleLayout.setVisibility(View.GONE);
        blurLayout.setVisibility(View.GONE);
        menuLayout.setVisibility(View.GONE);
        sureButton.setVisibility(View.VISIBLE);
        applyAllButton.setVisibility(View.VISIBLE);
        if (mode == 0) {//颜色模式
            colorLayout.setVisibility(View.VISIBLE);
        } else if (mode == 1) {//图片模式
            styleLayout.setVisibility(View.VISIBLE);
        } else if (mode == 2) {//模糊模式
            blurLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            sureButton.setVisibility(View.GONE);
            applyAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        sureButton = $(R.id.btnSure);
        sureButton.setOnClickListener(this::onSureClick);
        applyAllButton = $(R.id.btnApplyAll);
        applyAllButton.setOnClickListener(this::onApplyAllClick);
        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // Retries the fetch, returning true only when sortModel exists and a retry was
                // started.
                if (sortModel != null) {
                    sortModel.getBackgroundData("0");
                    return true;
                }
                return false;
            }
        });
    }

    //----------------------------------针对面板部分--------------------------------

    /**
     * 初始化面板视图
     */
    private void initMenuViews() {
        menuLayout = $(R.id.llMenu);
        colorLayout = $(R.id.ll_color);
        styleLayout = $(R.id.rl_style);
        blurLayout = $(R.id.ll_blur);
        $(R.id.btnCanvasColor).setOnClickListener(this::onColorMenuClick);
        $(R.id.btnCanvasStyle).setOnClickListener(this::onStyleMenuClick);
        $(R.id.btnCanvasBlurry).setOnClickListener(this::onBlurMenuClick);

        //颜色模式面板
        colorScrollView = $(R.id.hsv_color);
        colorView = $(R.id.color);
        colorView.setColorChangedListener(this::onColorChanged);

        //背景样式模式
        styleList = $(R.id.rv_style);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleList.setLayoutManager(manager);
        imageAdapter = new ImageAdapter(getContext(), Glide.with(this));
        imageAdapter.setEnableRepeatClick(true);
        imageAdapter.setOnItemClickListener((GenericCallback<ImageBean>) this::onStyleItemClick);
        styleList.setAdapter(imageAdapter);
        // Runs after imageAdapter is created because the load callback fills that adapter.
        loadBackgroundData();

        //模糊模式
        blurSeekBar = $(R.id.sb_blur);
        $(R.id.btn_blur_none).setOnClickListener(this::onBlurNoneClick);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // ready is false while a new blur media is being built. lastUpdateTime blocks in-place
            // filter changes for 500 ms after the last rebuild.
            boolean ready = true;
            long lastUpdateTime = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                // Divides by 100, so progress 40 gives 0.4.
                float proportion = progress / 100f;
                try {
                    // The first drag builds the blur background. Later drags only change the
                    // existing blurMedia while it is still the scene background.
                    if (blurMedia == null || scene.getBackground() != blurMedia) {
                        ready = false;
                        blurMedia = new MediaObject(getContext(), sceneMedia.getMediaPath());
                        scene.setBackground(blurMedia);
                        TimeUtils.applyBlurBackground(sceneMedia, blurMedia, proportion, editor.getContainer().getWidth(),
                                editor.getContainer().getHeight());
                        editor.getVirtualVideo().updateScene(scene);
                        lastUpdateTime = System.currentTimeMillis();
                        ready = true;
                    } else if (ready && (System.currentTimeMillis() - lastUpdateTime > 500)) {
                        // Only the existing blur media's filter value changes here; the scene is
                        // not pushed through updateScene.
                        blurMedia.changeFilter(65548, proportion);
                        sceneParam.setBgBlur(proportion);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses as soon as a drag starts.
                editor.onVideoPause();
                showCanvasPrompt();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The final value is always stored in sceneParam. On the in-place path, bgPath and
                // color are also cleared, while the rebuild path sets only the blur.
                float proportion = seekBar.getProgress() * 1.0f / seekBar.getMax();
                try {
                    if (blurMedia == null || scene.getBackground() != blurMedia) {
                        ready = false;
                        blurMedia = new MediaObject(getContext(), sceneMedia.getMediaPath());
                        scene.setBackground(blurMedia);
                        sceneParam.setBgBlur(proportion);
                        TimeUtils.applyBlurBackground(sceneMedia, blurMedia, proportion, editor.getContainer().getWidth(),
                                editor.getContainer().getHeight());
                        editor.getVirtualVideo().updateScene(scene);
                        lastUpdateTime = System.currentTimeMillis();
                        ready = true;
                    } else {
                        blurMedia.changeFilter(65548, proportion);
                        sceneParam.setBgBlur(proportion);
                        sceneParam.setBgPath(null);
                        sceneParam.setColor(-1);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onColorMenuClick(View v) {
        switchPanel(0);
    }

    private void onStyleMenuClick(View v) {
        switchPanel(1);
    }

    private void onBlurMenuClick(View v) {
        switchPanel(2);
    }

    private void onToast(String content) {
        DialogToastUtils.showToast(getContext(), "", content, Toast.LENGTH_SHORT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_canvas;
    }

    @Override
    public void bindViews(View mContentView) {
        // The launcher is registered during view binding, and onMediaPicked receives the chosen
        // paths.
        mediaPicker = registerForActivityResult(new SelectMediaContract(), this::onMediaPicked);
        initView();
        initMenuViews();
        // Opens on the menu and loads the current scene's state into the widgets.
        switchPanel(-1);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a CanvasHost throws ClassCastException here.
        editor = (CanvasHost) context;
    }

    @Override
    public int onBackPressed() {
        // Back from a panel returns to the menu. From the menu it changes nothing here, and -1 is
        // returned in every case.
        if (mode != -1) {
            switchPanel(-1);
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending picture downloads and queued hide messages, and releases the data model,
        // when the fragment is destroyed.
        if (imageAdapter != null) {
            imageAdapter.cancelAllDownloads();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    //----------------------------------针对颜色部分--------------------------------

    private void onColorChanged(int rgb, int position) {
        // A color replaces any picture or blur, so the tag keeps only the color.
        editor.onVideoPause();
        scene.setBackground(rgb);
        sceneParam.setBgBlur(-1);
        sceneParam.setBgPath(null);
        sceneParam.setColor(rgb);
        editor.getVirtualVideo().updateScene(scene);
        showCanvasPrompt();
    }

    //----------------------------------针对背景部分--------------------------------

    private void onStyleItemClick(int position, ImageBean data) {
        editor.onVideoPause();
        // Item 0 clears the background and item 1 opens the media picker. Any other item whose
        // file is not yet on disk is downloaded instead of applied.
        if (position == 0) {//空
            scene.setBackground(null);
            sceneParam.setBgBlur(-1);
            sceneParam.setBgPath(null);
            sceneParam.setColor(-1);
            editor.getVirtualVideo().updateScene(scene);
        } else if (position == 1) {
            mediaPicker.launch(new SelectMediaContract.SelectParams(2, 1));
        } else if (!FileUtils.isExist(data.getLocalPath())) {
            imageAdapter.downloadImage(position);
        } else {
            try {
                MediaObject media = new MediaObject(getContext(), data.getLocalPath());
                media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                scene.setBackground(media);
                sceneParam.setBgBlur(-1);
                sceneParam.setColor(-1);
                sceneParam.setBgPath(media.getMediaPath());
                editor.getVirtualVideo().updateScene(scene);
                showCanvasPrompt();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    //----------------------------------针对模糊部分--------------------------------

    private void onBlurNoneClick(View v) {
        // Clearing blurMedia makes the next drag build a fresh blur background.
        blurMedia = null;
        sceneParam.setBgBlur(-1);
        sceneParam.setBgPath(null);
        sceneParam.setColor(-1);
        scene.setBackground(null);
        editor.getVirtualVideo().updateScene(scene);
        // This progress change is not from the user, so the seek bar listener ignores it.
        blurSeekBar.setProgress(0);
    }

    private void onMediaPicked(List<String> paths) {
        // Null or empty results are ignored, and only the first path is used.
        if (paths == null || paths.size() <= 0) {
            return;
        }
        String path = paths.get(0);
        ImageBean imageBean = new ImageBean(path, path);
        imageBean.setLocalPath(path);
        // Slot 2 holds at most one local pick, recognised by a path starting with "/", which is
        // replaced rather than stacked.
        if (imageBeans.size() > 2 && imageBeans.get(2).getFileUrl().startsWith("/")) {
            imageBeans.set(2, imageBean);
        } else {
            // Math.min keeps the index valid on a short list, e.g. an empty list before data loads
            // puts the pick at 0.
            imageBeans.add(Math.min(2, imageBeans.size()), imageBean);
        }
        imageAdapter.setImages(imageBeans, imageBeans.indexOf(imageBean));
        try {
            MediaObject media = new MediaObject(getContext(), path);
            media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            media.setAudioMute(true);
            scene.setBackground(media);
            sceneParam.setBgBlur(-1);
            sceneParam.setBgPath(path);
            sceneParam.setColor(-1);
            editor.getVirtualVideo().updateScene(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        showCanvasPrompt();
    }

    /**
     * Reloads the scene, its first media and its tag from the host, then syncs the color, blur and
     * picture widgets. It returns early before the views exist (applyAllButton is null) or when
     * there is no host or scene.
     */
    public void refreshBackground() {
        if (applyAllButton == null || editor == null) {
            return;
        }
        scene = editor.getScene();
        if (scene == null) {
            return;
        }
        // get(0) requires the scene to hold at least one media.
        sceneMedia = (MediaObject) scene.getAllMedia().get(0);
        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            sceneParam = (ExtSceneParam) tag;
        } else {
            sceneParam = new ExtSceneParam();
            scene.setTag(sceneParam);
        }
        if (scene == null || sceneParam == null) {
            return;
        }
        colorView.setShowSelect(true);
        // Posted, so the bar is set after the current UI work has run.
        blurSeekBar.post(this::applyBlurProgress);
        int pos = colorView.setSelectColor(sceneParam.getColor());
        colorScrollView.smoothScrollTo(pos, 0);
        if (imageBeans.size() <= 0) {
            return;
        }
        String bgPath = sceneParam.getBgPath();
        // With no stored picture, any local entry in slot 2 is dropped and the none item is
        // selected.
        if (TextUtils.isEmpty(bgPath)) {
            if (imageBeans.size() > 2 && imageBeans.get(2).getFileUrl().startsWith("/")) {
                imageBeans.remove(2);
                imageAdapter.setImages(imageBeans, 0);
            }
            imageAdapter.setChecked(0);
            styleList.scrollToPosition(0);
        } else {
            // A result of 0 is handled as not found: the path goes into slot 2, replacing an
            // earlier local pick. If a listed item past slot 2 matches, a local entry in slot 2 is
            // removed and the index shifts down, e.g. 5 becomes 4.
            int selectIndex = imageAdapter.selectByLocalPath(bgPath);
            if (imageBeans.size() > 2) {
                if (selectIndex == 0) {
                    ImageBean imageBean = new ImageBean(bgPath, bgPath);
                    imageBean.setLocalPath(bgPath);
                    if (imageBeans.get(2).getFileUrl().startsWith("/")) {
                        imageBeans.set(2, imageBean);
                    } else {
                        imageBeans.add(2, imageBean);
                    }
                    selectIndex = 2;
                } else if (selectIndex > 2) {
                    if (imageBeans.get(2).getFileUrl().startsWith("/")) {
                        imageBeans.remove(2);
                        selectIndex--;
                    }
                }
            } else {
                // When only the fixed entries exist, the stored path is appended and selected,
                // e.g. at index 2.
                ImageBean imageBean = new ImageBean(bgPath, bgPath);
                imageBean.setLocalPath(bgPath);
                imageBeans.add(imageBean);
                selectIndex = imageBeans.size() - 1;
            }
            imageAdapter.setImages(imageBeans, selectIndex);
            styleList.scrollToPosition(selectIndex);
        }
    }
}
