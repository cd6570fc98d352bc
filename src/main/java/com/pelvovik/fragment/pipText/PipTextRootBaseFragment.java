/*
 * Lets the user place, pick, restyle and remove text overlays on one still picture, then save the
 * result as a picture file. onAttach reads a CollageInfo, and loadCollageInfo turns it into a
 * scene with the cropped picture, plus a background scene when the first text is black. Every
 * change rebuilds the VirtualVideo preview from those scenes and from the texts held by an
 * EditDataHandler. A tap on the preview is turned into 0..1 coordinates and tested against each
 * text's rotated rectangle, and the menu, subtitle and level panels then act on the one shared
 * selection. onCreateView loads the info, builds the views, then posts a delayed message that
 * selects the first text.
 */
package com.pelvovik.fragment.pipText;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.LevelFragment;
import com.pelvovik.fragment.subtitle.MenuType;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.listener.PipProvider;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.SnapshotUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.EditDataHandler;
import com.tradplus.ads.OverlayEditController;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as editor host, pip provider and menu listener, so each child panel calls back
 * into the same selection and preview state; a subclass only supplies the layout through
 * getLayoutId.
 */
public abstract class PipTextRootBaseFragment extends BaseFragment implements EditorHost, PipProvider, PipTextMenuFragment.MenuListener {

    /**
     * Its width and height turn touch points into 0..1 coordinates, and its aspect ratio is set to
     * aspectRatio on each rebuild.
     */
    private PreviewFrameLayout previewFrame;
    private VirtualVideoView editorView;
    /**
     * Created by the first rebuildVideo and only reset on later ones; released and nulled in
     * onDestroy.
     */
    private VirtualVideo editorVideo;
    /**
     * Holds the live list of texts; created in initView, so it is null until onCreateView runs.
     */
    private EditDataHandler paramHandler;
    /**
     * Scene with the original picture cropped to the stored crop; export always uses it, and the
     * preview falls back to it.
     */
    private final List<Scene> sceneList = new ArrayList<>();
    /**
     * Filled only when the first text is black; when it is not empty, the preview uses it in place
     * of sceneList, but export never does.
     */
    private final List<Scene> bgSceneList = new ArrayList<>();
    /**
     * Width over height of the shown picture; stays at 1.0 when the picture cannot be opened.
     */
    private float aspectRatio = 1.0f;
    private WordInfoExt selectedWord;
    /**
     * Panel in the bottom container; when it is non-null and the container is visible, taps on the
     * preview do not change the selection.
     */
    private BaseFragment currentFragment;
    private OverlayEditController wordEditor;
    private SubtitleNewFragment subtitleFragment;
    private LevelFragment levelFragment;
    public PipTextMenuFragment menuFragment;
    private CollageInfo collageInfo;
    /**
     * Assigned from the CollageInfo in loadCollageInfo and given to paramHandler once in initView;
     * saving walks it again to restore template bubbles.
     */
    private ArrayList<WordInfoExt> wordList = new ArrayList<>();//原始的pip列表
    /**
     * Stays true without arguments; with arguments but no edit key, getBoolean yields false.
     */
    private boolean editable = true;
    public Callback callback;
    /**
     * The what code of the one-shot message that selects the first text after the view is created.
     */
    private final int refreshMessageId = 100;
    /**
     * Bound to the main looper, so the delayed selection runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case refreshMessageId:
                    // The first text's rectangle is in 0..1 units, so scaling its centre by the
                    // frame size gives a pixel point: a centre of (0.5, 0.25) on a 1080x1920 frame
                    // gives (540, 480). findWordAt then maps that point back, and a later text
                    // covering the same point wins.
                    ArrayList<WordInfoExt> wordInfoExts = paramHandler.getWordExts();
                    if (wordInfoExts != null && wordInfoExts.size() > 0) {
                        RectF rectF = wordInfoExts.get(0).getShowRectF();

                        Log.e(fragmentId, "handleMessage: " + rectF + " ");
                        selectWordAt(
                                previewFrame.getWidth() * rectF.centerX(),
                                previewFrame.getHeight() * rectF.centerY());
                    }
                    break;
            }
        }
    };

    /**
     * Builds the preview from scratch: it resets or creates the video, turns on PIP mode, applies
     * aspectRatio to view and frame, re-adds scenes and texts, then builds into the view. It does
     * nothing before initPreviewViews sets editorView or after onDestroy clears it.
     */
    private void rebuildVideo() {
        if (editorView == null) {
            return;
        }
        if (editorVideo == null) {
            editorVideo = new VirtualVideo();
        } else {
            editorVideo.reset();
        }
        editorVideo.enablePIPMode(true);
        editorView.reset();
        editorView.setPreviewAspectRatio(aspectRatio);
        previewFrame.setAspectRatio(aspectRatio);

        addScenesToVideo(editorVideo, false);
        try {
            editorVideo.build(editorView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for both the live preview and, from the export thread, the snapshot video. It reads
     * only sceneList, bgSceneList and paramHandler, and sets every scene's background to
     * Integer.MIN_VALUE before adding it.
     */
    private void addScenesToVideo(VirtualVideo video, boolean all) {

        // 导出时使用原图场景，预览时优先使用背景场景
        if (all) {
            for (Scene scene : sceneList) {
                scene.setBackground(Integer.MIN_VALUE);
                video.addScene(scene);
            }
        } else {
            if (bgSceneList.size() <= 0) {
                for (Scene scene : sceneList) {
                    scene.setBackground(Integer.MIN_VALUE);
                    video.addScene(scene);
                }
            } else {
                for (Scene scene : bgSceneList) {
                    scene.setBackground(Integer.MIN_VALUE);
                    video.addScene(scene);
                }
            }
        }


        // Only texts that paramHandler reports as in pips are drawn; each adds its caption as a
        // sub template above the scene.
        ArrayList<WordInfoExt> pips = paramHandler.getWordExtsInPips();

        if (pips.size() > 0) {
            for (WordInfoExt pip : pips) {
                video.addSubTemplate(pip.getCaption());
            }
        }

        // extraMedia always runs over sceneList, even when the preview used bgSceneList.
        AnalyzerManager.getInstance().extraMedia(sceneList, false);
    }

    /**
     * Ignores taps while a bottom panel is open, so editing in a panel cannot move the selection
     * to another text.
     */
    private void selectWordAt(float x, float y) {
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE && currentFragment != null) {
            return;
        }
        findWordAt(x, y);
    }

    /**
     * Order matters: paramHandler must exist before the editor callbacks can fire, and the texts
     * must be added before setupMenuFragment runs the first rebuildVideo, or the first preview
     * would have no text.
     */
    private void initView() {
        paramHandler = new EditDataHandler(getContext(), null, null);
        wordEditor = new OverlayEditController(getActivity(), this, null, false);
        wordEditor.bindDragView((EditDragView) $(R.id.drag_word), (DragBorderLineView) $(R.id.dbl_view), null);
        wordEditor.setEditCallback(new OverlayEditController.EditActionCallback() {
            @Override
            public void onTap(float x, float y) {
                selectWordAt(x, y);
            }

            @Override
            public void onEditRequested(boolean b) {
                // With a panel open, a request only brings back the keyboard, and only when the
                // subtitle panel is shown; otherwise a true flag opens the subtitle menu at
                // position 2, as onEdit does.
                if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE && currentFragment != null) {
                    if (currentFragment instanceof SubtitleNewFragment) {
                        subtitleFragment.showKeyboardDelayed();
                    }
                } else {
                    if (b) {
                        showSubtitleMenu(2);
                    }
                }
            }

            @Override
            public void onShowChanged(boolean b) {

            }

            // Same steps as onDelete2: drop the selected text, reset the menu, rebuild, then run
            // exitEdit when the open panel's back press returns 0.
            @Override
            public void onDelete() {
                wordEditor.clearSelection();
                if (selectedWord != null) {
                    paramHandler.removeWordExtById(selectedWord);
                    selectedWord = null;
                    menuFragment.updateMenuState(1);
                }
                reload(true);
                // 判断是否有弹窗，有弹窗隐藏关闭
                if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
                    // 隐藏当前的弹窗
                    if (currentFragment.onBackPressed() == 0) {
                        exitEdit(false);
                    }
                }
            }

            @Override
            public void onRefresh() {
            }
        });
        paramHandler.addWordExts(wordList);
        initPreviewViews();
        setupMenuFragment();
    }

    /**
     * Goes through the child fragment manager; the rebuild here is the first preview build, so it
     * runs after the texts were handed over.
     */
    private void setupMenuFragment() {
        menuFragment = PipTextMenuFragment.newInstance();
        menuFragment.setListener(this);
        replaceChildFragment(R.id.menufragment, menuFragment);
        previewFrame.setAspectRatio(aspectRatio);
        rebuildVideo();
    }

    /**
     * The touch listener sits on the preview frame, so handleTouch gets coordinates relative to
     * that frame, as findWordAt expects.
     */
    private void initPreviewViews() {
        previewFrame = $(R.id.pfl_video);
        editorView = $(R.id.vvp_video);
        editorView.enableViewBGHolder(true);
        $(R.id.pfl_video).setOnTouchListener((v, event) -> handleTouch(v, event));
    }

    /**
     * Runs on every event of a one-finger gesture, not only the down event, while nothing is
     * selected; returning false never consumes the event.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent) {
        if (selectedWord == null && motionEvent.getPointerCount() == 1) {
            findWordAt(motionEvent.getX(), motionEvent.getY());
        }
        return false;
    }

    /**
     * Creates the subtitle panel once, wired to this host, the word editor, the bottom container
     * and the colour picker, and reuses it until hideBottomFragment drops it. MenuType.valueOf
     * turns the position into a type. The word is passed only when one is selected, so onAdd,
     * which clears first, opens the panel with no text.
     */
    private void showSubtitleMenu(int position) {
        if (subtitleFragment == null) {
            UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
            subtitleFragment = SubtitleNewFragment.newInstance(
                    uiConfig.mResTypeUrl, uiConfig.subUrl, uiConfig.mMinVerSub, true);
            subtitleFragment.setAnimHidden(Boolean.TRUE);
            subtitleFragment.setPlayerHost(this);
            subtitleFragment.setContainers(
                    (ViewGroup) $(R.id.ll_fragment),
                    null);
            subtitleFragment.setCaptionController(wordEditor);
            subtitleFragment.setColorPicker((TextColorpickerView) $(R.id.text_color_picker));
        }
        if (selectedWord != null) {
            subtitleFragment.setEditingWord(selectedWord, MenuType.valueOf(position), false);
        }
        showBottomFragment(subtitleFragment);
    }

    /**
     * Commits allowing state loss, so a replace after state saving is not rejected.
     */
    private void replaceChildFragment(int id, Fragment fragment) {
        FragmentTransaction tr = getChildFragmentManager().beginTransaction();
        tr.replace(id, fragment);
        tr.commitAllowingStateLoss();
    }

    /**
     * Goes through the parent fragment manager, unlike the menu. It hides the previous panel
     * before showing the new one; a panel not yet added is added to the container, while one
     * already added is only shown.
     */
    private void showChildFragment(int id, BaseFragment fragment) {
        if (fragment == null) return;
        FragmentTransaction tr = getParentFragmentManager().beginTransaction();
        if (currentFragment != null) {
            tr.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            tr.remove(fragment);
            tr.add(id, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            tr.show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }

    /**
     * Makes the container visible and plays the slide-in animation on every call, even when the
     * same panel is shown again.
     */
    private void showBottomFragment(BaseFragment fragment) {
        if (fragment == null) return;
        int id = R.id.ll_fragment;
        showChildFragment(id, fragment);
        $(id).setVisibility(View.VISIBLE);
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        $(id).startAnimation(slideUpAnimation);
        currentFragment = fragment;
    }

    /**
     * Drops the subtitle panel reference, so the next showSubtitleMenu builds a fresh one, while
     * levelFragment is kept.
     */
    private void hideBottomFragment() {
        FragmentManager fragmentManager = getParentFragmentManager();
        if (currentFragment != null) {
            fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        subtitleFragment = null;
        currentFragment = null;
        $(R.id.ll_fragment).setVisibility(View.GONE);
    }

    /**
     * Tests hits in 0..1 picture space. The tap is rotated by minus the text's angle about the
     * rectangle centre, so the unrotated showRectF can be tested. Texts are scanned from the list
     * end, so the last one wins, and a text counts only while its start..end holds the current
     * position.
     */
    private void findWordAt(float x, float y) {
        ArrayList<WordInfoExt> wordExts = paramHandler.getWordExts();
        float curPosition = getCurrentPosition();
        for (int i = wordExts.size() - 1; i >= 0; i--) {
            WordInfoExt curExt = wordExts.get(i);
            if (curExt.getStart() <= curPosition && curExt.getEnd() >= curPosition) {
                RectF showRectF = curExt.getShowRectF();
                Matrix matrix = new Matrix();
                // Example: a text at 90 degrees centred at (0.5, 0.5) that is 0.6 wide and 0.2
                // high. A tap at (0.5, 0.7) maps to (0.7, 0.5), inside x 0.2..0.8, so it hits,
                // though 0.7 lies outside the rectangle's y range of 0.4..0.6.
                matrix.setRotate(-curExt.getAngle(), showRectF.centerX(), showRectF.centerY());
                float[] point = new float[2];
                matrix.mapPoints(point, new float[]{x / previewFrame.getWidth(), y / previewFrame.getHeight()});
                if (showRectF.contains(point[0], point[1])) {
                    selectedWord = curExt;
                    // The index given is the text's position in paramHandler's list.
                    wordEditor.selectByType(i, 3002);

                    menuFragment.updateMenuState(8);
                    // 标记选中
                    return;
                }
            }
        }
        // Reached when no text contains the point, including when the list is empty.
        menuFragment.updateMenuState(1);
        // 清除选中
        clearSelection();
    }

    private void clearSelection() {
        wordEditor.clearSelection();
        selectedWord = null;
    }

    /**
     * Prefers the crop rectangle over the full picture size, and uses height over width when
     * checkIsLandRotate is true. A 1080x1350 crop gives 0.8, or 1.25 when rotated.
     */
    private void updateAspectRatio(MediaObject mediaItem) {
        if (mediaItem.getClipRectF().width() != 0) {
            if (mediaItem.checkIsLandRotate()) {
                aspectRatio = mediaItem.getClipRectF().height() / mediaItem.getClipRectF().width();
            } else {
                aspectRatio = mediaItem.getClipRectF().width() / mediaItem.getClipRectF().height();
            }
        } else {
            if (mediaItem.checkIsLandRotate()) {
                // The float cast avoids integer division, which would turn 1080/1920 into 0.
                aspectRatio = (float) mediaItem.getHeight() / mediaItem.getWidth();
            } else {
                aspectRatio = (float) mediaItem.getWidth() / mediaItem.getHeight();
            }
        }

    }

    /**
     * Gets the saved picture path, null if none was returned, and the texts that are in pips.
     */
    public interface Callback {
        void onResult(String path, ArrayList<WordInfoExt> wordInfoExts);
    }

    /**
     * Reading the arguments here sets collageInfo before onCreateView loads it; without arguments
     * it stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {

            collageInfo = (CollageInfo) arguments.getParcelable("intent_extra_collections");
            editable = arguments.getBoolean("edit");
        }
    }

    @Override
    public int onBackPressed() {
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        loadCollageInfo(collageInfo);
        initView();
        handler.removeMessages(refreshMessageId);
        handler.sendEmptyMessageDelayed(refreshMessageId, 200);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public abstract int getLayoutId();

    /**
     * References are nulled after release, so rebuildVideo then returns early and isReady reports
     * false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editorView != null) {
            editorView.cleanUp();
            editorView = null;
        }
        if(editorVideo != null){
            editorVideo.release();
            editorVideo = null;
        }
    }

    /**
     * Null when nothing is selected.
     */
    @Override
    public IPip getPip() {
        return selectedWord;
    }

    /**
     * While a subtitle panel is held, a call only sends it a back press; saving runs only when
     * none is held. The snapshot builds its own video through addScenes with all set, so the saved
     * picture uses sceneList, never the background scene.
     */
    public void saveAndExport() {
        if (subtitleFragment != null) {
            subtitleFragment.onBackPressed();
        } else {
            DialogToastUtils.showLoading(getContext(), getString(R.string.loading));
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                String snapshotPath = null;

                private void addScenes(VirtualVideo video) {
                    addScenesToVideo(video, true);
                }

                @Override
                public void onBackground() {
                    // Restores template bubbles, as loading does, before the snapshot is taken.
                    if (wordList.size() > 0) {
                        for (WordInfoExt wordInfoExt : wordList) {
                            if (wordInfoExt.isTemplate())
                                wordInfoExt.recoverBubble();
                        }
                    }
                    snapshotPath = SnapshotUtils.saveSnapshotToFile(getContext(), aspectRatio,
                            0.0f, video -> addScenes(video));
                }

                // Closes the loading dialog opened before the task; with no callback set, the
                // result is dropped.
                @Override
                public void onEnd() {
                    super.onEnd();
                    DialogToastUtils.dismissProgress();
                    if (callback != null) {
                        callback.onResult(snapshotPath, paramHandler.getWordExtsInPips());
                    }
                }
            });

        }

    }

    /**
     * Closes any panel, clears the selection, resets the menu and rebuilds so the preview shows
     * the edits; isEdit is not read.
     */
    @Override
    public void exitEdit(boolean isEdit) {
        hideBottomFragment();
        clearSelection();
        // 重置菜单
        menuFragment.updateMenuState(1);
        rebuildVideo();
    }


    @Override
    public void onSure() {
        // 保存
        saveAndExport();
    }


    /**
     * Style and colour both open menu position 1.
     */
    @Override
    public void onStyle() {
        showSubtitleMenu(1);
    }

    @Override
    public void onColor() {
        showSubtitleMenu(1);
    }

    @Override
    public void onAlign() {
        showSubtitleMenu(4);
    }

    @Override
    public void onEdit() {
        showSubtitleMenu(2);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Menu-side twin of the editor's delete callback with the same steps.
     */
    @Override
    public void onDelete2() {
        wordEditor.clearSelection();
        if (selectedWord != null) {
            paramHandler.removeWordExtById(selectedWord);
            selectedWord = null;
            menuFragment.updateMenuState(1);
        }
        reload(true);
        // 判断是否有弹窗，有弹窗隐藏关闭
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            // 隐藏当前的弹窗
            if (currentFragment.onBackPressed() == 0) {
                exitEdit(false);
            }
        }
    }

    /**
     * The copy gets a new id, level -1 and a timeline of 0 to 3000, and is added with the false
     * flag; no rebuild is requested here.
     */
    @Override
    public void onCopy() {
        // 副本
        WordInfoExt wordInfoExt = selectedWord.copy();
        wordInfoExt.setId(TimeUtils.generateId());
        wordInfoExt.setLevel(-1);
        wordInfoExt.setTimeline(0, 3000);
        wordInfoExt.refresh(true);
        paramHandler.addWordExt(wordInfoExt, false);
    }

    /**
     * Selects by id, scanning from the end like findWordAt but ignoring time; an unknown id clears
     * the selection and resets the menu.
     */
    @Override
    public void onPipChanged(int id) {
        ArrayList<WordInfoExt> wordExts = paramHandler.getWordExts();
        WordInfoExt wordInfoExt;
        for (int i = wordExts.size() - 1; i >= 0; i--) {
            wordInfoExt = wordExts.get(i);
            if (wordInfoExt.getId() == id) {// 命中，否则不处理
                selectedWord = wordInfoExt;
                wordEditor.selectByType(i, 3002);

                menuFragment.updateMenuState(8);
                return;
            }
        }
        menuFragment.updateMenuState(1);
        clearSelection();
    }

    /**
     * The level panel is created once and kept across hideBottomFragment.
     */
    @Override
    public void onLevel() {
        // 层级
        if (levelFragment == null) {
            levelFragment = LevelFragment.newInstance();
            levelFragment.attachHost(this, this);
        }
        showBottomFragment(levelFragment);
    }

    @Override
    public FrameLayout getContainer() {
        return (FrameLayout) $(R.id.linear_container);
    }

    @Override
    public int getDuration() {
        return 0;
    }

    /**
     * Before the view exists this returns 0, so findWordAt then only hits texts whose start is at
     * or before 0.
     */
    @Override
    public int getCurrentPosition() {
        if (editorView != null)
            return TimeUtils.toMilliseconds(editorView.getCurrentPosition());
        return 0;
    }

    @Override
    public VirtualVideoView getEditor() {
        return editorView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return editorVideo;
    }

    @Override
    public EditDataHandler getParamHandler() {
        return paramHandler;
    }

    @Override
    public List<Scene> getSceneList() {
        return sceneList;
    }

    /**
     * Reports every empty click as handled.
     */
    @Override
    public boolean onEmptyClick(float perc, float time) {
        return true;
    }

    @Override
    public boolean isSceneMode() {
        return false;
    }

    /**
     * Reports false even while saveAndExport is running.
     */
    public boolean isExporting() {
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (editorView != null && editorView.isPlaying()) {
            return true;
        }
        return false;
    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onSeekTo(int endTime, boolean isPlaying) {

    }

    public void onVideoStop() {

    }

    /**
     * Returns null, as getPips and getHintView do, so callers must accept null.
     */
    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public List<CollageInfo> getPips() {
        return null;
    }

    @Override
    public boolean applyFreezeEffect(EffectInfo item, String effectUIPosition, boolean isUpdate) {
        return false;
    }

    @Override
    public ImageView getHintView() {
        return null;
    }

    @Override
    public void onEffectAdded(int id, String value) {

    }

    public void onMenuKey(String key) {

    }

    public void onStartSeek(float startSeek) {

    }

    public void onSeekStateChanged(boolean isStart) {

    }

    @Override
    public void removeDoodleById(int scandex) {

    }

    public void onStartChanged(int start) {

    }

    @Override
    public void setOperationEnabled(boolean enabled) {

    }

    @Override
    public int[] getTimeRange() {
        // An empty array, not a start and end pair.
        return new int[0];
    }

    @Override
    public void setTransitions(ArrayList<Transition> transitionDataArray) {

    }

    public void onTransitionChanged(int index, int transId, int pic) {

    }

    public void onPlayStateChanged(boolean playing, int[] array) {

    }

    @Override
    public void unregisterPositionListener(PositionListener l) {

    }

    @Override
    public void registerPositionListener(PositionListener l) {

    }

    @Override
    public void refreshTimeline() {

    }

    @Override
    public int getCurrentSceneIndex() {
        return 0;
    }

    @Override
    public int getSceneNum() {
        return 0;
    }

    @Override
    public boolean isPositionValid(int index) {
        // Accepts any index.
        return true;
    }

    public void onTimelineChanged() {

    }

    // ---- EditorHost: the screen edits the texts over one still picture, which has no time to
    // play, no sound and no materials; a change is shown by building the picture again.

    @Override
    public void playRange(int returnTo, int start, int end) {
    }

    @Override
    public void refreshPreview() {
        rebuildVideo();
    }

    /**
     * Only a forced refresh rebuilds; range is not read.
     */
    @Override
    public void refreshPreview(boolean force, int[] range) {
        if (force) {
            rebuildVideo();
        }
    }

    /**
     * Rebuilds only when refresh is true; range is not read.
     */
    @Override
    public void updateScenes(boolean refresh, int[] range) {
        if (refresh) {
            rebuildVideo();
        }
    }

    @Override
    public void refreshAudio() {
    }

    @Override
    public void refreshAudio(boolean refresh) {
    }

    @Override
    public void refreshCollage(int returnTo, int start, int end) {
        rebuildVideo();
    }

    @Override
    public void refreshEffect(boolean refresh) {
        if (refresh) {
            rebuildVideo();
        }
    }

    /**
     * The menu as it stands for the selection: 8 with a text picked, else 1.
     */
    @Override
    public void refreshEditMode() {
        menuFragment.updateMenuState(selectedWord != null ? 8 : 1);
    }

    /**
     * Same path as a pip change, so an unknown id clears the selection.
     */
    @Override
    public void selectById(int id) {
        onPipChanged(id);
    }

    @Override
    public void onMaterialUsed(int id) {
    }

    @Override
    public void onThemeApplied() {
        rebuildVideo();
    }

    @Override
    public void applyImage(String path) {
    }

    @Override
    public boolean isReady() {
        return editorView != null;
    }

    @Override
    public boolean isSeekEnabled() {
        return false;
    }

    /**
     * Overrides the ratio taken from the picture and rebuilds at once.
     */
    @Override
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        rebuildVideo();
    }

    @Override
    public void setLoopPlay(boolean loop) {
    }

    /**
     * Toggles only the container, not currentFragment, so selectWordAt and the delete callbacks
     * follow this visibility.
     */
    @Override
    public void setPanelVisible(boolean visible) {
        $(R.id.ll_fragment).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEditing(boolean editing) {
    }

    @Override
    public void setStrawMode(boolean strawMode) {
        $(R.id.text_color_picker).setVisibility(strawMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRecordMode(boolean recordMode) {
    }

    /**
     * Must run before initView: it sets wordList, which initView hands to paramHandler, and
     * appends to both scene lists without clearing them first.
     */
    public void loadCollageInfo(CollageInfo info) {
        ArrayList<WordInfoExt> wordInfoExts =
                wordList = info.getAddTextList();
        if (wordInfoExts.size() > 0) {
            for (WordInfoExt wordInfoExt : wordInfoExts) {
                if (wordInfoExt.isTemplate())
                    wordInfoExt.recoverBubble();
            }
        }

        MediaObject bgMedia = null;
        try {
            // If the picture cannot be opened, the exception skips the background scene and, since
            // bgMedia stays null, the main scene too, leaving aspectRatio unchanged.
            bgMedia = new MediaObject(info.getAddTextOriginalImageUrl());

            Log.e(fragmentId, "===>: " + bgMedia.getWidth() + "<><>" + bgMedia.getHeight());
            // Uses the drawable as the preview background only when the first text's colour equals
            // opaque black.
            if (wordList.size() > 0 && wordList.get(0).getCaptionItem().getTextColor() == Color.parseColor("#000000")) {
                Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_text_bg_w);
                // Scales up, never down, so the bitmap is at least picture-sized in each
                // dimension. A 720x720 drawable and a 1080x1920 picture give 1080x1920, while a
                // 2000x2000 one is kept and cropped to 1080x1920.
                if (srcBitmap != null && (srcBitmap.getWidth() < bgMedia.getWidth() || srcBitmap.getHeight() < bgMedia.getHeight())) {
                    srcBitmap = Bitmap.createScaledBitmap(srcBitmap, Math.max(srcBitmap.getWidth(), bgMedia.getWidth()),
                            Math.max(srcBitmap.getHeight(), bgMedia.getHeight()), true);
                }
                MediaObject bgMedia2 = new MediaObject(cropBitmap(srcBitmap, bgMedia.getWidth(), bgMedia.getHeight(), true));
                // The clip covers the whole background at the picture's size.
                bgMedia2.setClipRectF(new RectF(0, 0, bgMedia.getWidth(), bgMedia.getHeight()));

                Log.e(fragmentId, "222===>: " + bgMedia2.getWidth() + "<><>" + bgMedia2.getHeight());
                Scene bgScene = VirtualVideo.createScene();
                bgScene.addMedia(bgMedia2);
                bgSceneList.add(bgScene);
            }


        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // The stored crop is applied to the picture and sets the aspect ratio.
        if (bgMedia != null) {
            bgMedia.setClipRectF(info.getAddTextCrop());
            Log.e(fragmentId, "111===>: " + bgMedia.getWidth() + "<><>" + bgMedia.getHeight() + "<><>" + info.getAddTextCrop());
            updateAspectRatio(bgMedia);
            // 创建scene
            Scene scene = VirtualVideo.createScene();
            // 添加到scene
            scene.addMedia(bgMedia);
            sceneList.add(scene);
        }
    }

    /**
     * Rebuilds whatever needRebuild says.
     */
    @Override
    public void reload(boolean needRebuild) {
        rebuildVideo();
    }

    /**
     * Clearing first opens the subtitle panel with no text, for a new one.
     */
    @Override
    public void onAdd() {
        clearSelection();
        showSubtitleMenu(2);
    }

    @Override
    public void onFlower() {
        showSubtitleMenu(3);
    }

    /**
     * Cuts a newWidth x newHeight piece from the top-left corner, so both sizes must fit the
     * source. With isRecycler true, the source is recycled unless createBitmap returned that same
     * object, which Android can do when the piece is the whole bitmap.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int newWidth, int newHeight, boolean isRecycler) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeight,
                null, false);

        if (isRecycler && !bitmap.equals(result) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        Log.e("TAG", "===>: " + result.getWidth() + "<><>" + result.getHeight());

        return result;
    }
}
