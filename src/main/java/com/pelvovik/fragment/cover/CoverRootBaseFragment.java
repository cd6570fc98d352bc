/*
 * Runs the cover editor: a preview player built from the passed scenes or from an imported photo,
 * a menu fragment with a timeline, and panels for text, stickers, text animations and cover
 * templates that all edit one EditDataHandler of words and stickers. initData must run before the
 * view is created, because onCreateView calls initView, which builds the handler and the drag
 * controller, wires the player and touch listeners and then runs initMenu, which loads the cover's
 * items and builds the video. Many edits end in rebuildVideo, which resets and refills the player
 * from the shared state. onSure takes a snapshot of the frame on a worker thread, and saveCover
 * and saveResult then hand the cover, or null, to the CoverCallback; subclasses must supply the
 * layout id.
 */
package com.pelvovik.fragment.cover;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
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
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.MenuType;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.SnapshotUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.PaintCallback;
import com.tradplus.ads.EditDataHandler;
import com.tradplus.ads.OverlayEditController;
import com.tradplus.ads.CoverTemplateResult;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面总控fragment 父类
 */
public abstract class CoverRootBaseFragment extends BaseFragment implements EditorHost,
        MenuFragment.CoverMenuHost,
        CoverTemplateFragment.CoverTemplateCallback {

    /**
     * Player view looked up in initView; onDestroy cleans it up and sets it to null, after which
     * the playback helpers return early.
     */
    private VirtualVideoView editorView;

    /**
     * Video model created on the first rebuildVideo and then reused through reset(), so each
     * rebuild refills the same instance.
     */
    private VirtualVideo editorVideo;

    /**
     * Scenes appended by initData; buildVideo plays them whenever it does not take the photo
     * branch.
     */
    private List<Scene> scenes = new ArrayList<>();

    /**
     * Drag and selection controller shared by the preview touch handling and by the text and
     * sticker panels, which get it as their callback or caption controller.
     */
    private OverlayEditController wordDragHelper;

    /**
     * Menu with the timeline and the import option, created in initMenu; many callbacks call it
     * without a null check, so they need initMenu to have run.
     */
    MenuFragment menuFragment;

    /**
     * 视频比例
     */
    private float aspectRatio = 1.0f;

    /**
     * 当前选中的文字
     */
    private WordInfoExt selectedWord;

    /**
     * Passed to the data handler once, in initView.
     */
    private ShortVideoInfoImp shortVideoInfo;

    /**
     * Sticker picked by selectItemAt; at most one of this and selectedWord is set after a pick.
     */
    private StickerInfo selectedSticker;

    /**
     * Panel shown last; showFragment hides it before showing another, and onDelete sends it the
     * back press.
     */
    private BaseFragment currentMenu;

    /**
     * Created on first use and set to null by hideCurrentMenu, so a non-null value means the text
     * panel is open; onSure and onBackPressed test it.
     */
    private SubtitleNewFragment subtitleFragment;

    /**
     * Same lifecycle as subtitleFragment, for the sticker panel.
     */
    private StickerFragment stickerFragment;

    /**
     * Length of the playable video on the s2ms side; buildVideo sums it, onPlayerPrepared takes it
     * from the player, and seekTo uses it as the upper bound.
     */
    private int duration;

    /**
     * Working copy filled from the caller's cover in initData; the callback receives this
     * instance.
     */
    private MediaCoverInfo coverInfo;

    /**
     * Preview frame whose width and height turn touch pixels into the 0..1 coordinates that word
     * rectangles use.
     */
    private PreviewFrameLayout previewLayout;

    /**
     * 水印地址
     */
    private String watermarkPath;

    /**
     * Position restored by initMenu and onFrameMode; onImportMode stores the current position here
     * before switching to the photo.
     */
    private int resumePosition = 0;

    /**
     * Set in initView and cleared by buildVideo once the photo branch runs, so the stored photo is
     * shown by default only on the first build where it applies.
     */
    private boolean photoMode = false;

    /**
     * True while a template from the cover still has to be laid out; onPlayerPrepared then calls
     * applyCoverTemplate, which clears it.
     */
    private boolean hasTemplate = false;

    /**
     * True while template text fonts need refreshing; the next onPlayerPrepared calls
     * finishCoverTemplate.
     */
    private boolean templatePending = false;

    /**
     * Listeners keyed by their hashCode, so registering the same listener again replaces the entry
     * instead of adding a second one.
     */
    private final SparseArray<PositionListener> positionListeners = new SparseArray<>();

    /**
     * Holds the live words and stickers shown on the preview; saveResult copies them back into
     * coverInfo.
     */
    private EditDataHandler paramHandler;

    /**
     * Used only for delayed posts; the callback returns false, so messages fall through to normal
     * handling. The Handler(Callback) constructor binds to the looper of the thread that creates
     * the fragment.
     */
    private Handler handler = new Handler(msg -> false);
    /**
     * Set by onSure, setCoverPath and setEditing(true); decides whether saveResult reports the
     * cover or null.
     */
    private boolean changed = false;

    /**
     * Open animation panel; its onSure listener sets this back to null.
     */
    private AnimPaintFragment animPaintFragment;

    /**
     * Non-null while the template panel is open; hideCurrentMenu sets it to null.
     */
    private CoverTemplateFragment coverTemplateFragment;
    /**
     * Receives the result in saveResult; may be null, in which case nothing is reported.
     */
    CoverCallback coverCallback;

    /**
     * An open template panel takes the back press instead, and nothing is reported. Otherwise,
     * when changed is set, the handler's current words and stickers are written into coverInfo
     * before it goes to the callback; when it is not set, the callback gets null.
     */
    private void saveResult() {
        if (coverTemplateFragment != null) {
            coverTemplateFragment.onBackPressed();
            return;
        }
        if (changed) {
            coverInfo.setWordInfoExtList(paramHandler.getWordExts());
            coverInfo.setStickerInfos(paramHandler.getStickers());
            if (coverCallback != null)
                coverCallback.onCoverInfoChanged(coverInfo);
        } else {
            if (coverCallback != null)
                coverCallback.onCoverInfoChanged(null);
        }
    }


    /**
     * Fills the given video and sets duration, photoMode and the watermark; onSure's snapshot also
     * calls it on a separate video, so those fields are rewritten there too.
     */
    private void buildVideo(VirtualVideo video) {
        duration = 0;
        // By Java precedence this reads import-checked OR (photoMode AND not a video cover AND a
        // non-empty photo path): with the import option checked the photo branch is taken even if
        // the path is empty.
        if (menuFragment.isImportChecked() || (photoMode && !coverInfo.isCoverVideo()) && !TextUtils.isEmpty(coverInfo.getPhotoPath())) {

            // Clearing photoMode means that after one photo build, later rebuilds show the photo
            // only while the import option is checked.
            photoMode = false;
            Scene scene = VirtualVideo.createScene();
            try {
                scene.addMedia(coverInfo.getPhotoPath());
            } catch (InvalidArgumentException e) {
                // If the photo cannot be added the failure is only printed, and the scene is still
                // added with no media.
                e.printStackTrace();
            }
            video.addScene(scene);
            // A photo cover plays for a fixed 3000 on the s2ms side.
            duration = 3000;
            DataManager.loadPreview(video, paramHandler, 0, false);
        } else {
            for (Scene scene : scenes) {
                video.addScene(scene);
                // Durations are summed after conversion; two scenes converting to 2000 and 3500
                // give duration 5500.
                duration += TimeUtils.s2ms(scene.getDuration());
            }
            DataManager.loadPreview(video, paramHandler, 0, false);
            AnalyzerManager.getInstance().extraMedia(scenes, false);
        }
        // Set only by buildCoverTemplate and cleared by resetAll and by onCoverSelected(null); the
        // overlay spans the whole frame (0..1 rectangle) for the whole computed duration.
        if (watermarkPath != null) {
            try {
                MediaObject waterMarkObj = new MediaObject(watermarkPath);
                waterMarkObj.setShowRectF(new RectF(0, 0, 1, 1));
                waterMarkObj.setTimelineRange(0, TimeUtils.ms2s(duration));
                video.setWatermark(waterMarkObj);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Creates the sticker panel once and reuses it until hideCurrentMenu drops it; it is shown in
     * the template container through showFragment, so without the slide-in animation used for the
     * menu container.
     */
    private void showStickerMenu() {
        if (stickerFragment == null) {

            stickerFragment = StickerFragment.newInstance(true);

            stickerFragment.setEditorHost(this);
            stickerFragment.setCallback(wordDragHelper);
            // The pad layout shows the sticker panel without its own menu.
            if (this instanceof PadCoverRootFragment) {
                stickerFragment.hideMenu();
            }

        }
        // A sticker picked on the preview is opened in the panel for editing; with none picked the
        // panel opens without one.
        if (selectedSticker != null) {
            stickerFragment.editSticker(selectedSticker);
        }
        showFragment(R.id.templatefragment, stickerFragment);
    }

    /**
     * Builds the text panel from the UI configuration's resource URLs, wires it to the menu
     * container, drag controller and colour picker, and on each call rebinds the player host and
     * animation listener.
     */
    private void showSubtitleMenu() {
        if (subtitleFragment == null) {
            UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            subtitleFragment = SubtitleNewFragment.newInstance(uiConfiguration.mResTypeUrl, uiConfiguration.subUrl, uiConfiguration.mMinVerSub, true);
            subtitleFragment.setContainers((ViewGroup) findView(R.id.ll_menu_fragment), null);
            subtitleFragment.setCaptionController(wordDragHelper);
            subtitleFragment.setColorPicker((TextColorpickerView) findView(R.id.text_color_picker));
            if (this instanceof PadCoverRootFragment) {
                subtitleFragment.setCompleteMode();
            }
        }
        subtitleFragment.setPlayerHost(this);
        if (selectedWord != null) {
            // A word picked on the preview opens straight in the style tab.
            subtitleFragment.setEditingWord(selectedWord, MenuType.STYLE, true);
        }
        // Animation requests from the text panel open the animation panel through onSubtitleAnim.
        subtitleFragment.setWordListener(this::onSubtitleAnim);
        showMenuFragment(subtitleFragment);
    }

    /**
     * Run from onPlayerPrepared once the template's items are in the video, so their fonts are
     * refreshed after the build.
     */
    private void finishCoverTemplate() {
        templatePending = false;
        CoverTemplateUtils.refreshCoverWordFonts(coverInfo);
    }

    /**
     * Lays out the template for the current aspect ratio, duration and container size. Its shadow
     * image becomes the watermark that the next buildVideo adds, and templatePending makes the
     * next prepare refresh fonts. Both callers run this from a worker's onBackground.
     */
    private CoverTemplateResult buildCoverTemplate(CoverTemplateInfo coverTemplateInfo) {
        CoverTemplateResult xkResult = CoverTemplateUtils.buildCoverTemplate(aspectRatio, getDuration(), editorVideo, editorView, coverTemplateInfo, getContainer().getWidth(), getContainer().getHeight());
        watermarkPath = xkResult.getShadowPath();
        templatePending = true;
        return xkResult;
    }

    /**
     * Each step is a separate transaction committed with commitAllowingStateLoss, so it goes
     * through even after state has been saved, but a change made then can be lost if the host is
     * restored.
     */
    private void showFragment(int res, BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getParentFragmentManager();
        // 使用 hide/show 而不是 replace
        if (currentMenu != null) {
            manager.beginTransaction()
                    .hide(currentMenu)
                    .commitAllowingStateLoss();
        }

        // A fragment not yet added is first removed from the manager and then added to the
        // container and shown; an added one is only shown again, keeping its state.
        if (!fragment.isAdded()) {
            manager.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
            manager.beginTransaction()
                    .add(res, fragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        } else
            manager.beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss();
        currentMenu = fragment;
    }

    /**
     * Same as showFragment but in the menu container, which is made visible and slid in from the
     * bottom each time.
     */
    private void showMenuFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        int resId = R.id.ll_menu_fragment;
        showFragment(resId, fragment);
        findView(resId).setVisibility(View.VISIBLE);
        Animation showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        findView(resId).startAnimation(showAnim);
        currentMenu = fragment;
    }

    /**
     * Hides the shown panel and drops all three panel references, so each panel is created again
     * on its next use; the animation panel reference is left alone.
     */
    private void hideCurrentMenu() {
        FragmentManager manager = getParentFragmentManager();
        if (currentMenu != null) {
            manager.beginTransaction()
                    .hide(currentMenu)
                    .commitAllowingStateLoss();
        }
        subtitleFragment = null;
        stickerFragment = null;
        coverTemplateFragment = null;
        currentMenu = null;
        findView(R.id.ll_menu_fragment).setVisibility(View.GONE);
    }

    /**
     * A new animation panel is created on every call; the chosen paint goes to paintCallback, and
     * getParent gives the panel the animation it edits.
     */
    private void showAnimPaint(final AnimInfo parent, PaintCallback paintCallback) {
        animPaintFragment = AnimPaintFragment.newInstance();
        animPaintFragment.setListener(new AnimPaintFragment.AnimPaintListener() {
            @Override
            public void onPaintSelected(AnimPaint animPaint) {
                if (paintCallback != null) {
                    paintCallback.onPaintResult(animPaint);
                }
            }

            @Override
            public AnimInfo getParent() {
                return parent;
            }

            @Override
            public void onSure() {
                if (animPaintFragment != null) {
                    FragmentManager manager = getParentFragmentManager();
                    // When the callback is itself a fragment (the text panel passed by
                    // onSubtitleAnim) it is shown again and becomes the current panel, which
                    // treats it as a BaseFragment; otherwise the animation panel is only removed.
                    if (paintCallback instanceof Fragment) {
                        manager.beginTransaction().remove(animPaintFragment).show((Fragment) paintCallback).commitAllowingStateLoss();
                        currentMenu = (BaseFragment) paintCallback;
                    } else {
                        manager.beginTransaction().remove(animPaintFragment).commitAllowingStateLoss();
                    }
                    animPaintFragment = null;
                }
            }
        });
        showMenuFragment(animPaintFragment);
    }

    /**
     * 移除封面模板
     */
    private void removeTemplateItems() {
        // Removes from the handler every word and sticker the cover records as template items; a
        // null list is skipped, and coverInfo's own lists are not changed here.
        List<WordInfoExt> templateWordExtList = coverInfo.getCoverTemplateWordExtList();
        if (templateWordExtList != null) {
            for (int i = 0, size = templateWordExtList.size(); i < size; i++) {
                WordInfoExt wordInfoExt = templateWordExtList.get(i);
                paramHandler.removeWordExtById(wordInfoExt);
            }
        }
        List<StickerInfo> templateStickerList = coverInfo.getCoverTemplateStickerList();
        if (templateStickerList != null) {
            for (int i = 0, size = templateStickerList.size(); i < size; i++) {
                paramHandler.removeStickerInfo(templateStickerList.get(i));
            }
        }
    }

    /**
     * Hit-tests the touch against the items visible at the current position, words before
     * stickers, scanning from last to first so the item drawn on top wins; a miss clears the
     * selection.
     */
    private void selectItemAt(float x, float y) {
        ArrayList<WordInfoExt> captions = paramHandler.getWordExts();
        float time = getCurrentPosition();
        // 先检测文字
        for (int i = captions.size() - 1; i >= 0; i--) {
            WordInfoExt caption = captions.get(i);
            if (caption.getStart() <= time && caption.getEnd() >= time) {
                // Word rectangles are in 0..1 preview coordinates, so the touch is divided by the
                // preview size: in a 1000 by 500 preview, a touch at (500, 250) becomes (0.5,
                // 0.5).
                RectF rectF = caption.getShowRectF();
                Matrix matrix = new Matrix();
                // Rotating the touch point by the negative angle about the rectangle's centre lets
                // a plain contains test match a rotated word.
                matrix.setRotate(-caption.getAngle(), rectF.centerX(), rectF.centerY());
                float[] fs = new float[2];
                matrix.mapPoints(fs, new float[]{(x) / previewLayout.getWidth(), (y) / (previewLayout.getHeight())});
                boolean contained = rectF.contains(fs[0], fs[1]);
                if (contained) {
                    // A hit pauses playback and marks the item both here and in the drag
                    // controller, by its index in the handler's list.
                    onVideoPause();
                    selectedWord = caption;
                    wordDragHelper.selectByType(i, 3002);
                    return;
                }
            }
        }
        // 再检测贴纸
        ArrayList<StickerInfo> stickers = paramHandler.getStickers();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerInfo sticker = stickers.get(i);
            if (sticker.getStart() <= time && sticker.getEnd() >= time) {
                // Sticker rectangles are compared with the raw touch pixels, without dividing by
                // the preview size.
                RectF rectF = sticker.getRectOriginal();
                Matrix matrix = new Matrix();
                matrix.setRotate(-sticker.getRotateAngle(), rectF.centerX(), rectF.centerY());
                float[] fs = new float[2];
                matrix.mapPoints(fs, new float[]{x, y});
                boolean contained = rectF.contains(fs[0], fs[1]);
                if (contained) {
                    onVideoPause();
                    selectedSticker = sticker;
                    wordDragHelper.selectByType(i, 31);
                    return;
                }
            }
        }
        clearSelection();
    }

    /**
     * Clears the selection in the drag controller and here, so onPreviewTouch hit-tests again on
     * the next touch.
     */
    private void clearSelection() {
        wordDragHelper.clearSelection();
        selectedWord = null;
        selectedSticker = null;
    }

    /**
     * Puts the menu into this fragment's child container, sets the resume point and template flags
     * from the cover, loads words and stickers unless a template will supply them, and builds the
     * video.
     */
    private void initMenu() {
        menuFragment = MenuFragment.newInstance();
        menuFragment.setController(this, this);
        replaceChildFragment(R.id.coverfragment, menuFragment);
        // A cover that already has template words gets its fonts refreshed on the first prepare.
        templatePending = coverInfo.getCoverTemplateWordExtList() != null;
        resumePosition = 0;
        // Only a cover taken from a video frame has a time to resume at; otherwise playback starts
        // at 0.
        if (coverInfo.getCover() != null && coverInfo.isCoverVideo()) {
            resumePosition = TimeUtils.s2ms(coverInfo.getCoverTime());
        }
        CoverTemplateInfo coverTemplate = coverInfo.getCoverTemplateInfo();
        hasTemplate = false;
        // With a template, syncing waits until applyCoverTemplate has rebuilt the template items
        // on the first prepare.
        if (coverTemplate == null) {
            syncWordsAndStickers();
        } else {
            hasTemplate = true;
        }
        previewLayout.setAspectRatio(aspectRatio);
        rebuildVideo();
        // Posted so the seek runs after the preview has been laid out and the video built.
        previewLayout.post(this::restorePosition);
    }

    /**
     * Wires preview touches and the player callbacks that keep the menu timeline and position
     * listeners in step with playback.
     */
    private void initPlayerListener() {
        findView(R.id.pfl_video).setOnTouchListener((v, event) -> onPreviewTouch(v, event));
        editorView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float currentPosition) {

                // Each position report reloads thumbnails, moves the timeline and notifies every
                // registered listener.
                menuFragment.reloadThumbnails(1);
                int position = TimeUtils.s2ms(currentPosition);
                menuFragment.scrollTimelineTo(position);
                onPositionChanged(position);
            }

            @Override
            public void onPlayerPrepared() {
                // The player's own duration replaces the estimate made in buildVideo.
                duration = TimeUtils.s2ms(editorVideo.getDuration());
                editorView.postDelayed(this::scrollToStart, 100);
                // Template layout waits for the first prepare, since it needs the built video and
                // the container size.
                if (hasTemplate) {
                    applyCoverTemplate();
                }
                if (templatePending) {
                    finishCoverTemplate();
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(fragmentId, "onPlayerError: " + what + ">>>" + extra);
                return super.onPlayerError(what, extra);
            }

            @Override
            public void onPlayerCompletion() {
            }

            private void scrollToStart() {
                menuFragment.scrollTimelineTo(0);
            }
        });

    }

    /**
     * Opens the animation panel for the text panel's animation, with the text panel receiving the
     * chosen paint.
     */
    private void onSubtitleAnim(AnimInfo animInfo) {
        showAnimPaint(animInfo, subtitleFragment);
    }

    private void restorePosition() {
        seekAndUpdateMenu(resumePosition);
    }

    /**
     * A single-finger touch with nothing selected first tries to pick a word or sticker; if
     * nothing is selected afterwards, playback toggles. Returning false leaves the event to the
     * preview's own handling.
     */
    private boolean onPreviewTouch(View v, MotionEvent event) {
        // 判断是否点中图片，显示文字/贴纸菜单
        if (selectedWord == null && selectedSticker == null && event.getPointerCount() == 1) {
            // 触摸到
            selectItemAt(event.getX(), event.getY());
        }
        if (selectedWord == null && selectedSticker == null) {
            // 未触摸到
            togglePlayback();
        }
        return false;
    }

    /**
     * Run after a delay from onFrameMode so the timeline picks up the duration from the rebuild.
     */
    private void refreshMenuPosition() {
        menuFragment.updateTimeline(duration);
    }

    /**
     * photoMode starts true so the first build may show the stored photo. The handler is loaded
     * with shortVideoInfo, so initData must run first, and the preview views are looked up before
     * initPlayerListener and initMenu, which use them.
     */
    private void initView() {
        photoMode = true;
        paramHandler = new EditDataHandler(getContext(), null, null);
        paramHandler.applyShortVideoInfo(shortVideoInfo);
        wordDragHelper = new OverlayEditController(getActivity(), this, null, false);
        wordDragHelper.bindDragView((EditDragView) findView(R.id.drag_word), (DragBorderLineView) findView(R.id.dbl_view), null);
        wordDragHelper.setEditCallback(new OverlayEditController.EditActionCallback() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onShowChanged(boolean isShow) {
            }

            @Override
            public void onTap(float x, float y) {
                // While the sticker panel is open, taps on the preview do not change the
                // selection.
                if ((findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE)
                        && currentMenu != null && ((currentMenu instanceof StickerFragment))) {
                    return;
                }
                selectItemAt(x, y);
            }

            @Override
            public void onEditRequested(boolean isWord) {
                // With a panel open, an edit request only brings up the keyboard, and only for the
                // text panel; with none open it opens the text or sticker panel.
                if ((findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE)
                        && currentMenu != null) {

                    if (currentMenu instanceof SubtitleNewFragment) {
                        subtitleFragment.showKeyboardDelayed();
                    }
                } else if (isWord) {
                    showSubtitleMenu();
                } else {
                    showStickerMenu();
                }

            }

            @Override
            public void onDelete() {
                wordDragHelper.clearSelection();
                if (selectedWord != null) {
                    paramHandler.removeWordExtById(selectedWord);
                    selectedWord = null;
                } else if (selectedSticker != null) {
                    paramHandler.removeStickerInfo(selectedSticker);
                    selectedSticker = null;
                }
                reload(true);
                if ((findView(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) && currentMenu.onBackPressed() == 0) {
                    CoverRootBaseFragment.this.exitEdit(false);
                }
            }
        });
        previewLayout = (PreviewFrameLayout) findView(R.id.pfl_video);
        editorView = (VirtualVideoView) findView(R.id.vvp_video);
        initPlayerListener();
        initMenu();
    }

    /**
     * Does nothing before the player view exists. Otherwise resets the player and the reused
     * video, applies the aspect ratio to both player and frame, refills the video through
     * buildVideo and builds it into the player; a build failure is only printed.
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
        editorView.reset();
        editorView.setBackgroundColor(Color.BLACK);
        editorView.setPreviewAspectRatio(aspectRatio);
        previewLayout.setAspectRatio(aspectRatio);
        buildVideo(editorVideo);
        try {
            editorVideo.build(editorView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * hasTemplate is cleared before the worker starts, so later prepares do not lay the template
     * out again.
     */
    private void applyCoverTemplate() {
        hasTemplate = false;
        final CoverTemplateInfo templateInfo = coverInfo.getCoverTemplateInfo();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            CoverTemplateResult result;

            @Override
            public void onBackground() {
                // Old template words are dropped from the cover's word list before new ones are
                // built; the i-- keeps the index on the element that shifts in, so for [a, T, b]
                // removing T at 1 makes b the next checked.
                templateInfo.loadConfigs();
                // 移除已添加的封面文字
                if (coverInfo.getWordInfoExtList() != null) {
                    for (int i = 0; i < coverInfo.getWordInfoExtList().size(); i++) {
                        WordInfoExt wordInfoExt = coverInfo.getWordInfoExtList().get(i);
                        if (wordInfoExt.isCoverTemplate()) {
                            coverInfo.getWordInfoExtList().remove(wordInfoExt);
                            i--;
                        }
                    }
                }
                coverInfo.clearCoverTemplateWordExtList();
                result = buildCoverTemplate(templateInfo);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The new template words and stickers are added to the cover's lists and recorded
                // separately as template items (in new lists), so removeTemplateItems can find
                // them; the handler is then resynced and the video rebuilt.
                coverInfo.getWordInfoExtList().addAll(result.getWordInfoExts());
                coverInfo.getStickerList().addAll(result.getStickers());
                coverInfo.setCoverTemplateInfo(templateInfo, new ArrayList<>(result.getWordInfoExts()), new ArrayList<>(result.getStickers()));
                syncWordsAndStickers();
                rebuildVideo();
            }
        });
    }

    /**
     * An empty path clears the cover image. Otherwise the snapshot becomes a full-frame overlay
     * over 0..minRatio, marked as a video frame (with its time) unless the import option is
     * checked; the result is then reported through saveResult.
     */
    private void saveCover(String coverPath, float coverTime) {
        // 保存
        if (TextUtils.isEmpty(coverPath)) {
            coverInfo.setCover(null);
        } else {
            CaptionLiteObject coverObj = new CaptionLiteObject(null, coverPath);
            coverObj.setShowRectF(new RectF(0, 0, 1, 1));
            coverObj.setTimelineRange(0, UiSizeConfig.minRatio);
            coverInfo.setCover(coverObj);
            coverInfo.setCoverVideo(!menuFragment.isImportChecked(), coverTime);
            coverInfo.setChange(true);
        }
        saveResult();
    }

    /**
     * The field is read once into a local, so the null check and pause use the same reference.
     */
    private void pausePlayback() {
        VirtualVideoView editorView = this.editorView;
        if (editorView == null) {
            return;
        }
        editorView.pause();
    }

    /**
     * Switches between pause and play based on the player's current state.
     */
    private void togglePlayback() {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Uses the child fragment manager, while the panels are shown through the parent's manager.
     */
    private void replaceChildFragment(int containerViewId, Fragment fragment) {
        FragmentTransaction mTrans = getChildFragmentManager().beginTransaction();
        mTrans.replace(containerViewId, fragment);
        mTrans.commitAllowingStateLoss();
    }

    /**
     * Points the handler's word and sticker lists at the cover's, and also appends every word and
     * sticker to its pip list; calling it again without clearing that list appends them again,
     * which is why resetAll clears it first.
     */
    private void syncWordsAndStickers() {
        paramHandler.setWordExts(coverInfo.getWordInfoExtList());
        paramHandler.setStickers(coverInfo.getStickerList());
        ArrayList<WordInfoExt> wordInfoExts = coverInfo.getWordInfoExtList();
        if (wordInfoExts != null) {
            for (int i = 0; i < wordInfoExts.size(); i++) {
                paramHandler.getPipList().add(wordInfoExts.get(i));
            }
        }

        List<StickerInfo> stickerInfos = coverInfo.getStickerList();
        if (stickerInfos != null) {
            for (int i = 0; i < stickerInfos.size(); i++) {
                paramHandler.getPipList().add(stickerInfos.get(i));
            }
        }

    }

    /**
     * Negative positions go to 0 before the player seeks (seekTo also caps at duration) and the
     * timeline scrolls.
     */
    private void seekAndUpdateMenu(int position) {
        int seekPosition = Math.max(0, position);
        seekTo(seekPosition);
        menuFragment.scrollTimelineTo(seekPosition);
    }

    /**
     * Within 100 of the end, playback restarts from 0: with duration 5000 and position 4950 it
     * seeks to 0 first; at 4800 it plays on from there.
     */
    private void startPlayback() {
        if (editorView == null) {
            return;
        }
        int seekPosition = 0;
        if (Math.abs(getCurrentPosition() - duration) < 100) {
            seekAndUpdateMenu(seekPosition);
        }
        editorView.start();
    }

    /**
     * Stops only when both player and video exist; onDestroy calls it before releasing them.
     */
    private void stopPlayback() {
        if (editorView == null || editorVideo == null) {
            return;
        }
        editorView.stop();
    }

    @Override
    public MediaCoverInfo getCoverInfo() {
        return coverInfo;
    }

    /**
     * Closes the open panel and clears the preview selection.
     */
    @Override
    public void exitEdit(boolean isCoverVideo) {
        TimeUtils.s2ms(editorView.getCurrentPosition());
        hideCurrentMenu();
        clearSelection();
    }

    /**
     * Rebuilds the whole preview regardless of the flag.
     */
    @Override
    public void reload(boolean isPhoto) {
        rebuildVideo();
    }

    /**
     * Stored under the listener's hashCode like registerPositionListener, so the same listener
     * added by either method holds a single entry.
     */
    @Override
    public void addPositionListener(int id, PositionListener positionListener) {
        if (positionListeners != null) {
            positionListeners.append(positionListener.hashCode(), positionListener);
        }
    }

    public void playOrPause() {
        togglePlayback();
    }

    /**
     * Must be called before the view is created. Scenes are appended, so a second call adds to the
     * first; edits go to a new MediaCoverInfo filled by setData rather than to the passed
     * instance.
     */
    public void initData(List<Scene> scenes1, MediaCoverInfo coverInfo, float ratio, ShortVideoInfoImp shortVideoInfo) {
        this.scenes.addAll(scenes1);
        this.coverInfo = new MediaCoverInfo();
        this.coverInfo.setData(coverInfo);
        this.aspectRatio = ratio;
        this.shortVideoInfo = shortVideoInfo;
    }

    @Override
    public boolean isPositionValid(int direction) {
        return true;
    }

    @Override
    public void refreshCollage(int oldWidth, int newWidth, int oldHeight) {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout comes from the subclass, and rootView is set before initView does its view
        // lookups.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // After release the fields are null, so later playback calls and rebuildVideo return
        // early.
        super.onDestroy();
        stopPlayback();
        if (editorView != null) {
            editorView.cleanUp();
            editorView = null;
        }
        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }
    }

    abstract int getLayoutId();

    /**
     * Back to choosing a frame of the video: rebuild, refresh the timeline after a delay, and
     * return to the position saved by onImportMode.
     */
    @Override
    public void onFrameMode() {
        rebuildVideo();
        handler.postDelayed(this::refreshMenuPosition, 100);
        seekAndUpdateMenu(resumePosition);
        clearSelection();
    }

    @Override
    public void onImportMode() {
        // Remembers the video position so onFrameMode can return to it, then rebuilds with the
        // photo, since the import option is now checked.
        resumePosition = getCurrentPosition();
        rebuildVideo();
        seekTo(0);
        clearSelection();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onSeekTo(int seekPosition, boolean fromUser) {
        seekTo(seekPosition);
    }

    /**
     * An open template, text or sticker panel takes the tap instead. Otherwise the cover is marked
     * changed and a snapshot is taken on a worker at the current frame, or at 0 with the import
     * option checked, from a separate video filled by buildVideo.
     */
    public void onSure() {
        if (coverTemplateFragment != null) {
            onBackPressed();
            return;
        }
        if (subtitleFragment != null) {
            subtitleFragment.onBackPressed();
            return;
        }
        if (stickerFragment != null) {
            stickerFragment.onBackPressed();
            return;
        }

        changed = true;
        pausePlayback();
        DialogToastUtils.showLoading(getContext(), getString(R.string.loading));
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            String path = null;
            float time;

            @Override
            public void onBackground() {
                time = menuFragment.isImportChecked() ? 0 : TimeUtils.ms2s(getCurrentPosition());
                path = SnapshotUtils.saveSnapshotToFile(getContext(), aspectRatio, time, video -> buildVideo(video));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                DialogToastUtils.dismissProgress();
                // If no snapshot path comes back, the loading dialog closes and nothing is saved
                // or reported.
                if (path != null) {
                    saveCover(path, time);
                }
            }
        });
    }

    /**
     * The cover has no scene timeline: the scene queries always answer null or 0, and the hooks
     * after it, down to onMaterialUsed, do nothing or return a fixed value.
     */
    @Override
    public Scene getCurrentScene() {
        return null;
    }

    @Override
    public int getCurrentSceneIndex() {
        return 0;
    }

    @Override
    public ImageView getHintView() {
        return null;
    }

    @Override
    public void setLoopPlay(boolean isGif) {

    }

    @Override
    public List<CollageInfo> getPips() {
        return null;
    }

    @Override
    public void setRecordMode(boolean isGif) {
    }

    @Override
    public boolean onEmptyClick(float x, float y) {
        return true;
    }

    @Override
    public void applyImage(String path) {
    }

    @Override
    public void refreshPreview() {
    }

    @Override
    public void onVideoPause() {
        pausePlayback();
    }

    /**
     * Order matters: template items are removed from the handler while coverInfo still lists them,
     * then the watermark and cover are reset, and onFrameMode rebuilds without them.
     */
    public void resetAll() {
        clearSelection();
        removeTemplateItems();
        watermarkPath = null;
        coverInfo.reset();
        // paramHandler.getPipList() is emptied so the following sync fills it only from the reset cover.
        paramHandler.getPipList().clear();
        syncWordsAndStickers();
        menuFragment.resetFrameSelection();
        onFrameMode();
        // An open template panel also loses its highlighted choice.
        if (coverTemplateFragment != null) {
            coverTemplateFragment.resetSelection();
        }
    }

    @Override
    public int getSceneNum() {
        return 0;
    }

    @Override
    public void registerPositionListener(PositionListener positionListener) {
        if (positionListeners != null) {
            positionListeners.append(positionListener.hashCode(), positionListener);
        }
    }

    /**
     * Removes by key; keys are listener hashCodes, so the value passed must be one.
     */
    @Override
    public void remove(int listener) {
        if (positionListeners != null) {
            positionListeners.remove(listener);
        }
    }

    @Override
    public boolean isSceneMode() {
        return false;
    }

    @Override
    public void onMaterialUsed(int proc) {
    }

    /**
     * Clamps to 0..duration before seeking: with duration 5000, a request of 6000 becomes 5000 and
     * -20 becomes 0.
     */
    @Override
    public void seekTo(int position) {
        position = Math.max(0, Math.min(position, duration));
        if (editorView != null) {
            editorView.seekTo(TimeUtils.ms2s(position));
        }
    }

    @Override
    public void onEffectAdded(int type, String path) {
    }

    @Override
    public void refreshTimeline() {
    }

    @Override
    public void refreshEditMode() {
    }

    @Override
    public void setTransitions(ArrayList<Transition> ts) {
    }

    /**
     * An empty path is ignored. The new photo is shown by the rebuild when the import option is
     * checked, or while photoMode is still true and the cover is not a video frame.
     */
    @Override
    public void setCoverPath(String photoPath) {
        if (!TextUtils.isEmpty(photoPath)) {
            coverInfo.setPhotoPath(photoPath);
            changed = true;
            rebuildVideo();
        }
    }

    public boolean isExporting() {
        return false;
    }

    @Override
    public void removeDoodleById(int time) {
    }

    @Override
    public boolean applyFreezeEffect(EffectInfo effectInfo, String sign, boolean isChange) {
        return false;
    }

    /**
     * Container whose size buildCoverTemplate uses to lay out template items.
     */
    @Override
    public FrameLayout getContainer() {
        return (FrameLayout) findView(R.id.linear_container);
    }

    @Override
    public CoverTemplateInfo getCover() {
        return coverInfo.getCoverTemplateInfo();
    }

    /**
     * Returns 0 while there is no player.
     */
    @Override
    public int getCurrentPosition() {
        if (editorView != null) {
            return TimeUtils.s2ms(editorView.getCurrentPosition());
        }
        return 0;
    }

    @Override
    public int getDuration() {
        return duration;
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
        return scenes;
    }

    /**
     * Adding or editing an item starts with no selection, so the new panel does not open an
     * existing one.
     */
    @Override
    public void onAddSticker() {
        clearSelection();
        showStickerMenu();
    }

    @Override
    public void onAddText() {
        clearSelection();
        showSubtitleMenu();
    }

    /**
     * A new template panel is created on each call and shown in the template container.
     */
    @Override
    public void onAddTemplate() {
        clearSelection();
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        coverTemplateFragment = CoverTemplateFragment.newInstance(uiConfiguration.mResTypeUrl, uiConfiguration.getEffectUrl());
        coverTemplateFragment.setCallbacks(this, this);
        showFragment(R.id.templatefragment, coverTemplateFragment);
    }

    @Override
    public int[] getTimeRange() {
        return new int[0];
    }

    @Override
    public void refreshPreview(boolean b, int[] i) {
    }

    /**
     * Notifies each listener in order of their hashCode keys.
     */
    @Override
    public void onPositionChanged(int currentPosition) {
        if (positionListeners == null)
            return;
        for (int i = 0; i < positionListeners.size(); i++) {
            PositionListener positionListener = positionListeners.valueAt(i);
            positionListener.onGetPosition(currentPosition);
        }
    }

    /**
     * False once the player has been released.
     */
    @Override
    public boolean isPlaying() {
        return editorView != null && editorView.isPlaying();
    }

    @Override
    public CoverCallback getCoverCallback() {
        return coverCallback;
    }

    /**
     * Any earlier template's items always leave the handler first. Choosing no template also
     * deletes the watermark file and clears the template record; choosing one lays it out on a
     * worker.
     */
    @Override
    public void onCoverSelected(CoverTemplateInfo coverTemplateInfo) {
        clearSelection();
        if (coverTemplateInfo == null) {
            FileUtils.deleteAll(watermarkPath);
            watermarkPath = null;
        }
        removeTemplateItems();
        if (coverTemplateInfo == null) {
            coverInfo.setCoverTemplateInfo(null, new ArrayList<>(), new ArrayList<>());
            rebuildVideo();
        } else {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                private int position = 0;

                @Override
                public void onBackground() {
                    // The position is saved so the rebuild can return to it.
                    position = TimeUtils.s2ms(editorView.getCurrentPosition());
                    ArrayList<WordInfoExt> tmpWords = new ArrayList<>();
                    CoverTemplateResult xkResult = buildCoverTemplate(coverTemplateInfo);
                    tmpWords.addAll(xkResult.getWordInfoExts());
                    if (tmpWords.size() > 0) {
                        paramHandler.addWordExts(tmpWords);
                    }
                    ArrayList<StickerInfo> tmpStickers = new ArrayList<>();
                    tmpStickers.addAll(xkResult.getStickers());
                    for (int i = 0, size = tmpStickers.size(); i < size; i++) {
                        paramHandler.addSticker(tmpStickers.get(i), false);
                    }
                    coverInfo.setCoverTemplateInfo(coverTemplateInfo, tmpWords, tmpStickers);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    rebuildVideo();
                    // The seek waits 500 after the rebuild; seekAndUpdateMenu then moves both
                    // player and timeline.
                    handler.postDelayed(this::seekToPosition, 500);
                }

                private void seekToPosition() {
                    seekAndUpdateMenu(position);
                }
            });
        }
    }

    /**
     * Must be set before a save for the result to be delivered.
     */
    public void setCoverCallback(CoverCallback coverCallback) {
        this.coverCallback = coverCallback;
    }

    /**
     * Forwards to the menu, and does nothing before initMenu has created it.
     */
    public void updateMenuText(String text) {
        if (menuFragment != null) {
            menuFragment.setCoverPath(text);
        }
    }

    /**
     * Removes the entry under the listener's hashCode, matching how it was stored.
     */
    @Override
    public void unregisterPositionListener(PositionListener positionListener) {
        if (positionListeners != null) {
            positionListeners.remove(positionListener.hashCode());
        }
    }

    @Override
    public void setAspectRatio(float ratio) {
    }


    @Override
    public void onVideoStart() {
        startPlayback();
    }

    /**
     * Plays from start; the cover's preview has no range to stop at.
     */
    @Override
    public void playRange(int returnTo, int start, int end) {
        seekTo(start);
        startPlayback();
    }

    /**
     * Only a refresh request rebuilds; the range is not used.
     */
    @Override
    public void updateScenes(boolean refresh, int[] range) {
        if (refresh) {
            rebuildVideo();
        }
    }

    /**
     * Audio, effect and theme changes all rebuild the whole preview.
     */
    @Override
    public void refreshAudio() {
        rebuildVideo();
    }

    @Override
    public void refreshAudio(boolean refresh) {
        if (refresh) {
            rebuildVideo();
        }
    }

    @Override
    public void refreshEffect(boolean refresh) {
        if (refresh) {
            rebuildVideo();
        }
    }

    /**
     * The cover picks its texts and stickers by touch (selectItemAt); -1 clears the pick.
     */
    @Override
    public void selectById(int id) {
        if (id < 0) {
            clearSelection();
        }
    }

    @Override
    public void onThemeApplied() {
        rebuildVideo();
    }

    @Override
    public boolean isReady() {
        return editorView != null;
    }

    @Override
    public boolean isSeekEnabled() {
        return true;
    }

    /**
     * A disabled preview takes no touches (its touch listener is not called).
     */
    @Override
    public void setOperationEnabled(boolean enabled) {
        findView(R.id.pfl_video).setEnabled(enabled);
    }

    /**
     * Shows or hides the menu container without changing which panel is current.
     */
    @Override
    public void setPanelVisible(boolean visible) {
        findView(R.id.ll_menu_fragment).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An edit made in a panel marks the cover changed, so saving hands it on.
     */
    @Override
    public void setEditing(boolean editing) {
        if (editing) {
            changed = true;
        }
    }

    /**
     * Shows the colour picker only in picker mode.
     */
    @Override
    public void setStrawMode(boolean strawMode) {
        findView(R.id.text_color_picker).setVisibility(strawMode ? View.VISIBLE : View.GONE);
    }

    /**
     * The most recently opened layer gets the back press first: animation, then template, sticker
     * and text panels. Each forward returns -1; with none open the base class handles it.
     */
    @Override
    public int onBackPressed() {
        if (animPaintFragment != null) {
            animPaintFragment.onBackPressed();
            return -1;
        }
        if (coverTemplateFragment != null) {
            coverTemplateFragment.onBackPressed();
            return -1;
        }
        if (stickerFragment != null) {
            stickerFragment.onBackPressed();
            return -1;
        }
        if (subtitleFragment != null) {
            subtitleFragment.onBackPressed();
            return -1;
        }
        return super.onBackPressed();
    }
}
