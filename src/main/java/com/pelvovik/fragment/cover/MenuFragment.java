/*
 * Cover menu with two modes: a video-frame mode, where a scrollable thumbnail timeline picks a
 * frame, and an import mode that shows an imported photo. The CoverMenuHost and EditorHost must be
 * set through setController before the view is created, because initView and onViewCreated read
 * the controller. Dragging the timeline pauses playback on touch-down, seeks the host, reloads
 * thumbnails and reports the new position. Mode button clicks and the first duration refresh are
 * posted 100 ms later through the handler. Edit, replace and add buttons forward to the host or to
 * its CoverCallback.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.tradplus.ads.GlideImageLoader;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面菜单
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener {

    private RadioGroup modeGroup;
    private ImageView importImage;

    private View scrollContainer;
    private ThumbNailLineGroup thumbnailGroup;

    /**
     * Zero until measured; filled after layout by initScreenWidth, or on demand by
     * setTimelineDuration if the timeline is sized first.
     */
    private int screenWidth;
    private ThumbHorizontalScrollView timelineScroll;
    private EditorHost  player;
    private CoverMenuHost controller;

    /**
     * Used only to post delayed runnables; its callback handles no messages itself.
     */
    private Handler handler = new Handler(message -> false);

    /**
     * Rebuilds the timeline from the player's current duration; does nothing once the view is gone.
     */
    private void refreshDuration() {
        if (rootView == null)
            return;
        updateTimeline(player.getDuration());
    }

    public static MenuFragment newInstance() {
        Bundle args = new Bundle();
        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showImportView() {
        $(R.id.cover_thumbnail).setVisibility(View.GONE);
        $(R.id.cover_import).setVisibility(View.VISIBLE);
    }

    private void showThumbnailView() {
        $(R.id.cover_thumbnail).setVisibility(View.VISIBLE);
        $(R.id.cover_import).setVisibility(View.GONE);
    }

    /**
     * 重新形象封面
     */
    private void onReplaceCover() {
        CoverCallback coverCallback = controller.getCoverCallback();
        if (coverCallback != null) {
            // Replacing reuses the confirm callback; import mode also calls this when no photo has
            // been chosen yet.
            coverCallback.onCoverConfirmed();
        }
    }

    private void setTimelineDuration(int duration) {
        // Seconds of video divided by UiSizeConfig.scale times the track icon width, rounded up,
        // e.g. 10 s, scale 2 and icon width 60 give 300 px.
        int lineWidth = (int) Math.ceil(TimeUtils.ms2s(duration) / UiSizeConfig.scale * UiSizeConfig.trackIconWidth);

        // Covers the case where the post in initView has not run yet, so the width is read here
        // instead of staying 0.
        if (screenWidth == 0) {
            screenWidth = scrollContainer.getWidth();
            thumbnailGroup.setScreenWidth(screenWidth);
        }
        // The thumbnail strip is made one screen width wider than the time line itself.
        int allWidth = screenWidth + lineWidth;
        timelineScroll.setDuration(duration);
        timelineScroll.setLineWidth(lineWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnailGroup.getLayoutParams();
        layoutParams.width = allWidth;
        thumbnailGroup.setLayoutParams(layoutParams);
    }

    private void onTimelineScroll(int dx, boolean isDown, boolean fast) {
        // Touch-down pauses playback; while the player is still playing, seeking and thumbnail
        // loading below are skipped.
        if (isDown)
            player.onVideoPause();
        if (!player.isPlaying()) {
            controller.seekTo(timelineScroll.getProgress());
            // Fast flings use the seek-specific thumbnail load; slower scrolls load with argument
            // 2.
            if (fast)
                thumbnailGroup.startLoadPictureSeek();
            else
                thumbnailGroup.startLoadPicture(2);
            // Reports the player's position after the seek, not the raw scroll progress.
            controller.onPositionChanged(player.getCurrentPosition());
        }
    }

    private void initScreenWidth() {
        screenWidth = scrollContainer.getWidth();
        thumbnailGroup.setScreenWidth(screenWidth);
    }

    /**
     * 编辑封面
     */
    private void onEditClick(View v) {
        // The current photo path, possibly null, is handed to the callback for editing.
        String photoPath = controller.getCoverInfo().getPhotoPath();
        CoverCallback coverCallback = controller.getCoverCallback();
        if (coverCallback != null) {
            coverCallback.onPictureSelected(photoPath);
        }
    }

    /**
     * 重新选择封面
     */
    private void onReplaceClick(View v) {
        onReplaceCover();
    }

    /**
     * 添加文字
     */
    private void onAddTextClick(View v) {
        controller.onAddText();
    }

    /**
     * 添加贴图
     */
    private void onAddStickerClick(View v) {
        controller.onAddSticker();
    }

    /**
     * 添加模版
     */
    private void onAddTemplateClick(View v) {
        controller.onAddTemplate();
    }

    private void showVideoFrame() {
        showThumbnailView();
        controller.onFrameMode();
    }

    private void showImport() {
        showImportView();
        controller.onImportMode();

    }

    public void refreshCover() {
        if (rootView == null)
            return;
        showImportView();
        // Shows the photo with a corner radius of 5 and then closes any progress dialog opened
        // through DialogToastUtils.
        GlideImageLoader.loadRoundedImage(Glide.with(this), importImage, controller.getCoverInfo().getPhotoPath(), 5);
        DialogToastUtils.dismissProgress();
    }

    public void updateTimeline(int duration) {
        // Returns early only when the timeline view is missing and import mode is not checked.
        if (null == timelineScroll) {
            if (!isImportChecked()) {
                return;
            }
        }
        setTimelineDuration(duration);
        // Thumbnails are reloaded from the host's current scene list, and the word hint is hidden.
        thumbnailGroup.startLoadPicture(controller.getSceneList());
        $(R.id.word_hint_view).setVisibility(View.GONE);
    }

    public void resetFrameSelection() {
        selectVideoFrameIfEmpty();
    }

    public void selectVideoFrameIfEmpty() {
        // Falls back to frame mode only when no photo exists; RadioGroup.check does not run the
        // button click listener, so the host's onFrameMode is not called here.
        if (controller.getCoverInfo().getPhotoPath() == null) {
            modeGroup.check(R.id.btnVideoFrame);
            showThumbnailView();
        }
    }

    public void setCoverPath(String path) {
        // A non-null path is stored on the host and shown; null only reverts to frame mode if
        // there is still no photo.
        if (path != null) {
            controller.setCoverPath(path);
            refreshCover();
        } else {
            selectVideoFrameIfEmpty();
        }
    }

    public void reloadThumbnails(int index) {
        if (this.thumbnailGroup != null) {
            thumbnailGroup.startLoadPicture(index);
        }
    }

    public void scrollTimelineTo(int timeMs) {
        if (this.timelineScroll != null) {
            // Converts a time in milliseconds to the timeline's scroll offset before scrolling
            // there.
            int x = timelineScroll.getScrollX(timeMs);
            timelineScroll.appScrollTo(x, false);
        }
    }

    /**
     * Must be called before the view is created, since initView and onViewCreated use both
     * references.
     */
    public void setController(CoverMenuHost controller, EditorHost player) {
        this.controller = controller;
        this.player = player;
    }

    public boolean isImportChecked() {
        // False before initView has run, because modeGroup is still null.
        return modeGroup != null && modeGroup.getCheckedRadioButtonId() == R.id.btnImport;
    }

    public void initView() {
        modeGroup = $(R.id.rgCover);
        importImage = $(R.id.ivImport);

        scrollContainer = $(R.id.ll_scroll);
        timelineScroll = $(R.id.hsv_timeline2);
        thumbnailGroup = $(R.id.thumbnail2);
        thumbnailGroup.setTips(false);

        $(R.id.btnVideoFrame).setOnClickListener(this);
        $(R.id.btnImport).setOnClickListener(this);
        timelineScroll.setScrollViewListener((dx, isDown, fast) -> onTimelineScroll(dx, isDown, fast));
        // 布局完成后才能取到宽度
        scrollContainer.post(() -> initScreenWidth());

        // The scene list is passed directly here and is also served on demand through the listener
        // below.
        thumbnailGroup.setSceneList(controller.getSceneList());
        thumbnailGroup.setBase(true);
        // Most listener callbacks are empty or return null or false. Only the scroll view,
        // seeking, position-listener registration and pausing on long-press begin and sort are
        // wired.
        thumbnailGroup.setListener(new ThumbNailLineGroup.OnThumbNailListener() {
            @Override
            public List<Scene> getSceneList() {
                return controller.getSceneList();
            }

            @Override
            public ArrayList<Float> getTimeList() {
                return null;
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public CaptionLiteObject getCover() {
                return null;
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public void onSaveDraft(int activeIndex) {

            }

            @Override
            public void onSaveMediaStep(String key, int index) {

            }

            @Override
            public void onMute(boolean audioMute) {

            }

            @Override
            public void onScene(int activeIndex) {

            }

            @Override
            public void onEnding() {

            }

            @Override
            public void onTransition(int duration) {

            }

            @Override
            public void onClickCover() {

            }

            @Override
            public boolean onLongBegin(int index) {
                player.onVideoPause();
                return false;
            }

            @Override
            public void onLongUp(boolean isCover, int index) {

            }

            @Override
            public void onLongSort(int fromIndex, int toIndex) {
                player.onVideoPause();
            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return timelineScroll;
            }

            @Override
            public int getIndexStartTime(int index) {
                return 0;
            }

            @Override
            public void registerPositionListener(PositionListener listener) {
                // Listeners are keyed by hashCode, so unregistering works only with the same
                // object, and equal hash codes would overwrite each other.
                controller.addPositionListener(listener.hashCode(), listener);
            }

            @Override
            public void unregisterPositionListener(PositionListener listener) {
                controller.remove(listener.hashCode());
            }

            @Override
            public void onLoad(int current, boolean isCover) {
            }

            @Override
            public void onSeekTo(int position) {
                controller.seekTo(position);
            }
        });
        $(R.id.ivEdit).setOnClickListener((v) -> onEditClick(v));
        $(R.id.ivReplace).setOnClickListener((v) -> onReplaceClick(v));
        $(R.id.tvAddText).setOnClickListener((v) -> onAddTextClick(v));
        $(R.id.tvAddSticker).setOnClickListener((v) -> onAddStickerClick(v));
        $(R.id.tvAddTemplate).setOnClickListener((v) -> onAddTemplateClick(v));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnVideoFrame) {
            // Mode switches run 100 ms after the click rather than immediately.
            handler.postDelayed(() -> showVideoFrame(), 100);
        } else if (id == R.id.btnImport) {
            // With no photo path (null or empty), the import button starts picking a cover instead
            // of switching to import mode.
            if (TextUtils.isEmpty(controller.getCoverInfo().getPhotoPath())) {
                onReplaceCover();
            } else {
                handler.postDelayed(() -> showImport(), 100);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // rootView is set before initView so the $() lookups inside it can find the views.
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_cover_menu_layout, container, false);
        initView();
        return rootView;
    }

    /**
     * Clearing rootView makes later refreshCover calls and the delayed duration refresh no-ops. The
     * thumbnail group's resources are released with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        if (thumbnailGroup != null) {
            thumbnailGroup.recycler();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The delayed refresh checks rootView, so it does nothing if the view is destroyed within
        // 100 ms.
        handler.postDelayed(() -> refreshDuration(), 100);

        // An existing cover that is not a video frame opens in import mode; check() here does not
        // trigger onImportMode on the host.
        if (controller.getCoverInfo().getCover() != null) {
            if (!controller.getCoverInfo().isCoverVideo()) {
                refreshCover();
                modeGroup.check(R.id.btnImport);
            }
        }
    }

    /**
     * Operations the menu needs from its host: mode changes, cover data and path, the scene list,
     * seeking, position listeners and add actions.
     */
    public interface CoverMenuHost {
        void onFrameMode();

        void onImportMode();

        MediaCoverInfo getCoverInfo();

        void setCoverPath(String path);

        List<Scene> getSceneList();

        CoverCallback getCoverCallback();

        void seekTo(int time);

        void addPositionListener(int hashCode, PositionListener positionListener);

        void remove(int hashCode);

        void onAddText();

        void onAddSticker();

        void onAddTemplate();

        void onPositionChanged(int position);
    }
}
