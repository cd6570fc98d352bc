/*
 * Drives picture-in-picture overlay editing on top of a video player. Picking an image or video
 * from the gallery or the media picker turns it into a CollageInfo with an on-screen
 * DragMediaView, and confirming places it on the timeline. The fields currentInfo, mediaObject and
 * dragMediaView, and the isScrolling, isLoopPlaying and hasSubInfo flags, are shared with the base
 * class and decide what the left and right buttons do. Each change to an overlay is mirrored into
 * collageList, the thumbnail strip, CollagePipManager and EditHistory. The refresh after a media
 * load or swap is deferred through a Handler.
 */
package com.dalrivio.publik.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tradplus.ads.EditHistory;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.publik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.listener.PositionListener;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.model.ImageItem2;
import com.dalrivio.publik.remote.MediaImporter;
import com.dalrivio.publik.ui.DragMediaView;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.utils.CollagePipManager;
import com.dalrivio.publik.utils.DialogUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画
 */
public class CollageFragment extends CollageBaseFragment {

    /**
     * Gallery picks made through this listener go to onVideoSelected, which runs the item through
     * MediaImporter before loading it.
     */
    @Override
    GalleryFragment.OnGalleryItemListener getPhotoListener() {
        return videoSelectCallback;
    }

    /**
     * Runs deferred work posted by replaceMedia and createCollageFromMedia. MSG_REFRESH finishes
     * the pending selection and then clears loadingInProgress, so addMediaFromPath accepts the
     * next pick. MSG_NOTIFY re-registers the current overlay and redraws the list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    finishPendingSelection();
                    loadingInProgress = false;
                    break;
                case MSG_NOTIFY:
                    refreshCollage();
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });
    /**
     * Message codes for handler. replaceMedia removes queued copies of both before sending, so
     * repeated replacements do not stack messages.
     */
    private final int MSG_REFRESH = 120;
    private final int MSG_NOTIFY = 121;

    private SelectionCallback selectionCallback;

    /**
     * Receives a new ArrayList built from collageList's items, so later adds or removes in
     * collageList do not change the list it was given.
     */
    public interface SelectionCallback {
        void onSelectionChanged(ArrayList<CollageInfo> collages);
    }

    /**
     * Stored as galleryListener by setCollageListener. onCollagesSelected fires when the right
     * button saves the whole list, and onClose fires from the left button or after a confirmed
     * discard.
     */
    public interface CollageListener {
        void onCollagesSelected(List<CollageInfo> data);

        void onClose();

        void onSave();
    }

    private PositionListener actionListener;

    private GalleryFragment.OnGalleryItemListener videoSelectCallback =
            CollageFragment.this::onVideoSelected;

    private GalleryFragment.OnGalleryItemListener imageSelectCallback =
            CollageFragment.this::onImageSelected;

    /**
     * Guards addMediaFromPath against a second load while one is pending. It is cleared by the
     * MSG_REFRESH message, or directly when createCollageFromMedia does not keep the media.
     */
    private boolean loadingInProgress = false;

    /**
     * Packs both flags into the argument Bundle under fixed keys, and any reader must use the same
     * key strings.
     */
    public static CollageFragment newInstance(boolean goneBottomMenu, boolean smallFunction) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        bundle.putBoolean("Small_function", smallFunction);
        CollageFragment fragment = new CollageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCollageListener(CollageListener listener) {
        // Must be set before the buttons are handled, since onLeftClick, onRightClick and
        // onDiscardConfirmed call galleryListener without a null check.
        this.galleryListener = listener;
    }

    public void setActionListener(PositionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Cancels in order of priority: an overlay still being placed from the gallery is dropped, a
     * loop preview is ended through playAt, unsaved list changes ask for confirmation, and
     * otherwise the panel closes. The current overlay's pip and extra history entry are removed
     * first in all of these branches.
     */
    @Override
    public void onLeftClick() {
        if (isPreviewing) {
            isPreviewing = false;
        }
        CollagePipManager.removePip(currentInfo);
        EditHistory.getInstance(getContext()).removeExtraCollage(currentInfo);
        if (isGalleryVisible()) {
            // 取消
            finishEditing(true);
            // Goes through removeCollage with addHistory true, so the removal is also recorded in
            // EditHistory.
            removeMedia(dragMediaView);
            isAdding = false;
            isScrolling = false;
            isLoopPlaying = false;
            seekAndRefresh(player.getCurrentPosition());
            if (bottomMenu != null) {
                bottomMenu.b(0);
            }
        } else if (isLoopPlaying) {
            // pos 0 makes playAt take the end from the media's timelineTo when hasSubInfo is set.
            // With fromEdited true, playAt registers the pip removed above again.
            playAt(true, 0);
        } else if (!collageList.isSameAs(collageCopies)) {
            // 有改变
            showDiscardDialog();
        } else {
            galleryListener.onClose();
            if (bottomMenu != null) {
                bottomMenu.b(0);
            }
        }

    }

    /**
     * While isScrolling, a freshly picked overlay is being positioned and is committed to the
     * timeline. Otherwise this ends a loop preview at the player's position, closes the gallery,
     * or saves the whole collage list to EditHistory and hands it to the listener.
     */
    @Override
    public void onRightClick() {
        if (isPreviewing) {
            isPreviewing = false;
        }
        if (isScrolling) {
            // 已选中片段. 保存
            commitNewCollage();
            notifySelectionChanged();
            if (bottomMenu != null) {
                bottomMenu.b(0);
            }
        } else {
            // 预览
            isAdding = false;
            int position;
            // With hasSubInfo set, the span has been changed, so the preview end is taken from
            // where the player is paused. Without it, position 0 tells playAt to leave the end
            // alone.
            if (hasSubInfo) {
                pausePlayback();
                isLoopPlaying = true;
                position = player.getCurrentPosition();
            } else {
                position = 0;
            }
            if (isLoopPlaying) {
                // 开始播放片段.用户重新修改过时长
                exitEdit();
                playAt(true, position);
            } else if (isGalleryVisible()) {
                if (bottomMenu != null) {
                    bottomMenu.b(0);
                }
                finishEditing(false);
            } else {
                // The cast requires collageList.getItems() to return an ArrayList instance.
                EditHistory.getInstance(getContext()).setCollages((ArrayList<CollageInfo>) collageList.getItems());
                galleryListener.onCollagesSelected(collageList.getItems());
                if (bottomMenu != null) {
                    bottomMenu.b(0);
                }
            }
        }
    }

    public void hideDragView() {
        if (dragMediaView != null) {
            dragMediaView.setVisibility(View.GONE);
        }
    }

    public void showDragView() {
        if (dragMediaView != null) {
            dragMediaView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    boolean removeMedia(DragMediaView v) {
        return removeCollage(v, true);
    }

    /**
     * Rebuilds the drag view for currentInfo. Does nothing while mediaObject is null, as
     * applyCollageInfo returns early.
     */
    public void refreshCurrentCollage() {
        applyCollageInfo(currentInfo);
    }

    /**
     * 根据位置,找到对应的collageInfo时间轴
     */
    @Override
    void selectCollage(int index) {
        // Ends any loop preview first: playAt with fromEdited false only resets the flags and
        // detaches the drag view. index is looked up as an id through findById, and when nothing
        // matches, nothing is selected.
        updateTimeline = true;
        pausePlayback();
        playAt(false, 0);
        CollageInfo collageInfo = collageList.findById(index);
        if (collageInfo != null) {
            // Set before loadCollageInfo runs, because applyCollageInfo registers currentInfo
            // rather than its argument.
            currentInfo = collageInfo;
            isLoopPlaying = true;
            showEditMenu(collageInfo);
            startTime = collageInfo.getSubInfo().getTimelinefrom();
            loadCollageInfo(collageInfo);
            seekToTime(player.getCurrentPosition(), false);
            currentInfoId = collageInfo.getId();
            thumbNailLines.selectSubInfo(collageInfo.getId());
        }
    }

    @Override
    void onPlayToggle() {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Places the overlay being positioned onto the timeline, starting at the player's position.
     * Images get 3000 ms and videos their full duration, both capped at maxDuration. Example: at
     * msec 9000 with maxDuration 10000, an image spans 9000–10000 and a 4 s video also ends at
     * 10000.
     */
    void commitNewCollage() {
        pausePlayback();
        int msec = player.getCurrentPosition();
        // Must run before the media is read, because detachDragView copies the drag view's
        // rectangle, angle and flip into currentInfo's MediaObject.
        detachDragView(currentInfo);
        if (currentInfo != null) {
            msec = player.getCurrentPosition();
            // 长度固定三秒
            int end = Math.min(msec + 3000, maxDuration);
            if (currentInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                end = Math.min(TimeUtils.s2ms(currentInfo.getMediaObject().getDuration()) + msec, maxDuration);
            }
            currentInfo.fixMediaLine(TimeUtils.ms2s(msec), TimeUtils.ms2s(end));
            SubInfo subInfo = new SubInfo(msec, end, currentInfo.getId());
            currentInfo.setSubInfo(subInfo);
            collageList.add(currentInfo);
            startTime = currentInfo.getSubInfo().getTimelinefrom();

            CollagePipManager.replacePip(currentInfo);
            EditHistory.getInstance(getContext()).putExtraCollage(currentInfo);

            thumbNailLines.addSubInfo(msec, end, "", subInfo.getId());
            startEditing(currentInfo, subInfo.getId());
            // switchToCollage then seeks 10 ms past the new span's start. When currentInfo is
            // null, it gets the unadjusted position and returns after resetting the flags.
            msec += 10;
            EditHistory.getInstance(getContext()).addCollage(currentInfo);
        }
        switchToCollage(msec);
    }

    /**
     * Ends a loop preview of currentInfo, and does nothing unless isLoopPlaying. When the span was
     * edited (hasSubInfo), its end moves to pos, or to the media's timelineTo when pos is 0. With
     * fromEdited, the list row is refreshed, the pip is registered again and playback returns to
     * startTime. startTime is 0 if pos equals maxDuration, else the current position. currentInfo
     * is cleared afterwards.
     */
    @Override
    void playAt(boolean fromEdited, int pos) {
        if (isLoopPlaying) {
            if (currentInfo != null) {
                if (hasSubInfo) {
                    if (pos == 0) {
                        pos = TimeUtils.s2ms(currentInfo.getMediaObject().getTimelineTo());
                    }
                    adjustMediaEnd(currentInfo, pos);
                }
                detachDragView(currentInfo);

                isScrolling = false;
                collageList.replace(currentInfo);
                if (fromEdited) {
                    int index = collageList.indexOfId(currentInfo.getId());
                    adapter.update(collageList.getItems(), index);
                    if (pos == maxDuration) {
                        startTime = 0;
                    } else {
                        startTime = player.getCurrentPosition();
                    }

                    CollagePipManager.replacePip(currentInfo);
                    EditHistory.getInstance(getContext()).putExtraCollage(currentInfo);
                    player.seekTo(startTime);
                }
            } else {
                isScrolling = false;
            }
            hasSubInfo = false;
            currentInfo = null;
            isLoopPlaying = false;
        }
    }

    /**
     * Needs currentInfo and mediaObject to be non-null. It pushes the changed media to the pip and
     * the history, then seeks 10 ms past the overlay's timelineFrom so the shown frame falls
     * inside its span.
     */
    private void refreshCollage() {
        mediaObject.refresh();
        CollagePipManager.replacePip(currentInfo);
        EditHistory.getInstance(getContext()).putExtraCollage(currentInfo);
        int pos = TimeUtils.s2ms(currentInfo.getMediaObject().getTimelineFrom()) + 10;
        player.seekTo(pos);
        seekAndRefresh(pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, and 300 is the request code both selection callbacks pass to
        // SelectMediaActivity.launchForResult. Picking the path the current overlay already uses
        // is ignored.
        if (resultCode == -1 && requestCode == 300) {
            String path = data.getStringExtra("extra_media_list");
            if (!TextUtils.isEmpty(path)) {
                if (currentInfo == null || !path.equals(currentInfo.getMediaObject().getMediaPath())) {
                    // createCollageFromMedia only builds an overlay while pickingMedia is true,
                    // and otherwise drops the media.
                    pickingMedia = true;
                    addMediaFromPath(path);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "CollageFragment";
    }

    /**
     * After this, thumbNailLines and collageList are null. notifySelectionChanged checks for that,
     * but most other methods here dereference them directly.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbNailLines != null) {
            thumbNailLines.releaseResources(true);
            thumbNailLines = null;
        }
        if (collageList != null) {
            collageList.release();
            collageList = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the editing flags so a recreated view starts with no overlay in progress.
        isScrolling = false;
        isEditing = false;
        hasSubInfo = false;
    }

    /**
     * Ends the current overlay's span at the player's position, capped at maxDuration. It rebuilds
     * the SubInfo from the media timeline and pushes it to collageList, pip, history, adapter and
     * thumbnails, then restores the non-editing UI. Example: timelineFrom 1 s and player at 4200
     * ms give a span of 1000–4200 ms and startTime 4200.
     */
    @Override
    void completeEdit() {
        int position = player.getCurrentPosition();
        if (currentInfo != null) {
            MediaObject mediaObject = currentInfo.getMediaObject();
            currentInfo.fixMediaLine(mediaObject.getTimelineFrom(), TimeUtils.ms2s(Math.min(position, maxDuration)));
            SubInfo subInfo = new SubInfo(TimeUtils.s2ms(mediaObject.getTimelineFrom()),
                    TimeUtils.s2ms(mediaObject.getTimelineTo()), currentInfo.getId());
            currentInfo.setSubInfo(subInfo);
            collageList.replace(currentInfo);
            startTime = subInfo.getTimelineTo();

            CollagePipManager.replacePip(currentInfo);
            EditHistory.getInstance(getContext()).putExtraCollage(currentInfo);

            adapter.update(collageList.getItems(), -1);

            thumbNailLines.updateSubInfo(subInfo.getId(), subInfo.getTimelinefrom(), subInfo.getTimelineTo());
        }
        thumbNailLines.setShowCurrentFalse();
        hasSubInfo = false;
        player.seekTo(position);
        refreshSelection(position);

        resetAddButton();
        tmpBar.setVisibility(View.VISIBLE);
        // Cleared only after everything above has read it, so exitEdit and refreshMenuState run
        // with no overlay current.
        currentInfo = null;
        exitEdit();
        if (toggleListener != null) {
            toggleListener.onToggled(true);
        }
        refreshMenuState();
    }

    /**
     * Only pausing is acted on; false leaves playback as it is.
     */
    public void setPlaybackPaused(boolean value) {
        if (value) {
            pausePlayback();
        }
    }

    public void removeCutout() {
        if (currentInfo != null) {
            currentInfo.removeCutout();
        }
    }

    /**
     * Picks made through this listener go to onImageSelected, which loads the resolved path
     * directly without MediaImporter.
     */
    @Override
    GalleryFragment.OnGalleryItemListener getVideoListener() {
        return imageSelectCallback;
    }

    /**
     * Swaps the current overlay's media while keeping its place and look. The new media gets a box
     * 0.3 wide, centred on the old box or placed at random when there is none. It also keeps the
     * old angle, speed, alpha, filters and effects, and a span from the old timelineFrom. Height
     * matches the media's aspect on the container: a 1080×1920 container and 1000×500 media give
     * 0.3·1080/1920 = 0.16875, divided by 2 ≈ 0.084.
     */
    public void replaceMedia(final MediaObject mediaObject, boolean addHistory) {
        if (currentInfo == null) {
            return;
        }
        if (addHistory) {
            // Called before currentInfo is touched, so EditHistory receives it in its state before
            // the replacement.
            EditHistory.getInstance(getContext()).updateCollage(currentInfo, context.getResources().getString(R.string.replace), 63);
        }
        RectF rect = new RectF(0, 0, 0.3f, 0.3f);
        float srcRatio = rect.width() * dragContainer.getWidth() / dragContainer.getHeight();
        float rectHeight = (srcRatio / ((float) mediaObject.getWidth() / mediaObject.getHeight()));
        rect.bottom = rectHeight;
        RectF parentRectF = null;
        if (currentInfo != null && currentInfo.getMediaObject() != null ) {
            parentRectF = currentInfo.getMediaObject().getShowRectF();
        }
        if (parentRectF != null && !parentRectF.isEmpty()) {
            rect.offset(parentRectF.centerX() - rect.centerX(), parentRectF.centerY() - rect.centerY());
        } else {
            // Random offset keeps the box's left edge in [0, 0.7) and its top in [0, 1 − height).
            rect.offset((float) (Math.random() * (1 - rect.right)), (float) (Math.random() * (1 - rect.bottom)));
        }
        mediaObject.setShowRectF(rect);
        mediaObject.setShowAngle(this.mediaObject.getShowAngle());
        mediaObject.setSpeed(this.mediaObject.getSpeed());
        mediaObject.setAlpha(this.mediaObject.getAlpha());
        // A failure here only prints the exception, and the replacement continues without the
        // copied filters or effects.
        try {
            mediaObject.changeFilterList(this.mediaObject.getFilterList());
            mediaObject.setEffectInfos(this.mediaObject.getEffectInfos());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        mediaObject.setTimeRange(0, mediaObject.getIntrinsicDuration());
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mediaObject.setClearImageDefaultAnimation(true);
        }
        final float total = TimeUtils.ms2s(player.getDuration());
        // Example: old timelineFrom 5 s, new media 8 s long, player 10 s long, so the timeline
        // range becomes 5–10 s.
        final float to = mediaObject.getDuration() + this.mediaObject.getTimelineFrom();
        mediaObject.setTimelineRange(this.mediaObject.getTimelineFrom(), Math.min(to, total));

        // The old pip and history extra are removed while currentInfo still holds the old media.
        // The queued MSG_NOTIFY then registers them again with the new media through
        // refreshCollage.
        CollagePipManager.removePip(currentInfo);
        EditHistory.getInstance(getContext()).removeExtraCollage(currentInfo);
        currentInfo.setMedia(mediaObject, null);
        this.mediaObject = mediaObject;

        // MSG_NOTIFY is queued ahead of MSG_REFRESH, so the overlay is registered again before
        // finishPendingSelection rebuilds the drag view and loadingInProgress is cleared.
        handler.removeMessages(MSG_NOTIFY);
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessage(MSG_NOTIFY);
        handler.sendEmptyMessage(MSG_REFRESH);

        thumbNailLines.updateSubInfo(currentInfo.getId(), currentInfo.getStart(), currentInfo.getEnd());
    }

    // -----------------------------事件监听----------------------------------

    private void onImageSelected(ImageItem2 data) {
        // A null item opens SelectMediaActivity with request code 300, and the choice comes back
        // through onActivityResult.
        if (data == null) {
            SelectMediaActivity.launchForResult(getContext(), false, 300);
            return;
        }
        String path = data.image.getDataPath();
        try {
            // The equality check below compares the resolved path, so picking the current
            // overlay's file again does nothing.
            MediaObject mediaObject = new MediaObject(TimeUtils.resolveMediaPath(getContext(), path));
            scrollLayout.setEnableFullParent(false);
            if (currentInfo != null && mediaObject.getMediaPath().equals(currentInfo.getMediaObject().getMediaPath())) {
                //不做任何处理.
            } else {
                addMediaFromPath(mediaObject.getMediaPath());
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void onVideoSelected(ImageItem2 data) {
        // A null item opens SelectMediaActivity with the true flag and request code 300, and the
        // result comes back through onActivityResult.
        if (data == null) {
            SelectMediaActivity.launchForResult(getContext(), true, 300);
            return;
        }
        scrollLayout.setEnableFullParent(false);
        // Here the raw data path is compared, without resolving it as onImageSelected does.
        if (currentInfo != null && data.image.getDataPath().equals(currentInfo.getMediaObject().getMediaPath())) {
            //不需要重新加载
        } else {
            // 加载视频
            try {
                List<MediaObject> list = new ArrayList<>();
                MediaObject mediaObject = new MediaObject(data.image.getDataPath());
                list.add(mediaObject);
                MediaImporter trimPresenter = new MediaImporter(getContext());
                // The picked video goes through MediaImporter, and only the first returned item's
                // path is loaded.
                trimPresenter.importMedia(list, new MediaImporter.ImportCallback() {

                    @Override
                    public void onImported(List<MediaObject> dataList) {
                        addMediaFromPath(dataList.get(0).getMediaPath());
                    }

                    @Override
                    public void onImportFailed() {

                    }
                });
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cancel button's handler is empty. The confirm button runs onDiscardConfirmed.
     */
    private void showDiscardDialog() {
        DialogUtils.createDialog(getActivity(), context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel),
                (dialog, which) -> {
                }, context.getString(R.string.sure), (dialog, which) -> onDiscardConfirmed(dialog, which), false, null).show();
    }

    /**
     * Rolls back every change. It unregisters each listed overlay's pip and history extra, puts
     * collageCopies back into TimelineStore and empties EditHistory's collage list before closing.
     * actionListener gets position 1.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        for (CollageInfo collageInfo : collageList.getItems()) {
            CollagePipManager.removePip(collageInfo);
            EditHistory.getInstance(getContext()).removeExtraCollage(collageInfo);
        }
        TimelineStore.getInstance().setCollageInfos(collageCopies);
        EditHistory.getInstance(getContext()).getCollages().clear();
        currentInfo = null;
        if (actionListener != null) {
            actionListener.onPositionChanged(1);
        }
        galleryListener.onClose();
        if (bottomMenu != null) {
            bottomMenu.b(0);
        }
    }


    /**
     * Makes collageInfo's media the editing target. If the player is outside its span, it seeks 50
     * ms inside the nearer edge: with a span of 2–6 s, a player at 8000 ms seeks to 5950 and one
     * at 1000 ms seeks to 2050.
     */
    private void loadCollageInfo(CollageInfo collageInfo) {
        if (collageInfo != null) {
            pausePlayback();
            isScrolling = false;
            isEditing = true;
            mediaObject = collageInfo.getMediaObject();
            applyCollageInfo(collageInfo);
            int position = player.getCurrentPosition();
            if (TimeUtils.s2ms(mediaObject.getTimelineFrom()) > position) {
                int p = TimeUtils.s2ms(mediaObject.getTimelineFrom()) + 50;
                player.seekTo(p);
            } else if (position > TimeUtils.s2ms(mediaObject.getTimelineTo())) {
                int p = TimeUtils.s2ms(mediaObject.getTimelineTo()) - 50;
                player.seekTo(p);
            }
        }
    }

    /**
     * Ignores calls while a load is pending. The MediaObject is built before the flag is set, so a
     * path that throws leaves loadingInProgress false. The old overlay's pip and history extra are
     * removed before its media is replaced.
     */
    private void addMediaFromPath(@NonNull String src) {
        try {
            if (!loadingInProgress) {
                MediaObject media = new MediaObject(src);
                loadingInProgress = true;
                if (currentInfo != null) {
                    CollagePipManager.removePip(currentInfo);
                    EditHistory.getInstance(getContext()).removeExtraCollage(currentInfo);
                }
                createCollageFromMedia(media);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据媒体创建collageInfo
     */
    private void createCollageFromMedia(MediaObject mediaObject) {
        // Turns the media into the overlay being placed; isScrolling true makes onRightClick
        // commit it. This happens only while pickingMedia is set: the box is sized as in
        // replaceMedia, blending is on, the source range is capped at the player length, and the
        // span runs from the player position to the end. Otherwise the load is abandoned and
        // currentInfo cleared.
        isAdding = false;
        isScrolling = true;
        if (pickingMedia) {
            RectF rect = new RectF(0, 0, 0.3f, 0.3f);
            float srcRatio = rect.width() * dragContainer.getWidth() / dragContainer.getHeight();
            float rectHeight = (srcRatio / ((float) mediaObject.getWidth() / mediaObject.getHeight()));
            rect.bottom = rectHeight;
            RectF parentRectF = null;
            if (currentInfo != null && currentInfo.getMediaObject() != null) {
                parentRectF = currentInfo.getMediaObject().getShowRectF();
            }
            if (parentRectF != null && !parentRectF.isEmpty()) {
                rect.offset(parentRectF.centerX() - rect.centerX(), parentRectF.centerY() - rect.centerY());
            } else {
                rect.offset((float) (Math.random() * (1 - rect.right)), (float) (Math.random() * (1 - rect.bottom)));
            }
            mediaObject.setShowRectF(rect);
            mediaObject.setBlendEnabled(true);
            final float total = TimeUtils.ms2s(player.getDuration());
            mediaObject.setTimeRange(0, Math.min(mediaObject.getIntrinsicDuration(), total));
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mediaObject.setClearImageDefaultAnimation(true);
            }
            mediaObject.setTimelineRange(TimeUtils.ms2s(player.getCurrentPosition()), total);
            if (currentInfo == null) {
                // A new overlay's SubInfo id is mediaObject.hashCode(), so the thumbnail bar and
                // list entry are keyed by that value.
                currentInfo = new CollageInfo(mediaObject, null, new SubInfo(TimeUtils.s2ms(mediaObject.getTimelineFrom()), TimeUtils.s2ms(mediaObject.getTimelineTo()), mediaObject.hashCode()));
            } else {
                currentInfo.setMedia(mediaObject, null);
            }

            if (pickingMedia) {
                this.mediaObject = mediaObject;
                // The drag view is built later by MSG_REFRESH, which also clears
                // loadingInProgress.
                handler.sendEmptyMessage(MSG_REFRESH);
            } else {
                loadingInProgress = false;
                currentInfo = null;
            }
        } else {
            loadingInProgress = false;
            currentInfo = null;
        }
    }

    /**
     * Runs from MSG_REFRESH. It shows the drag view for the overlay just loaded and seeks the
     * editor 0.01 past its timelineFrom.
     */
    private void finishPendingSelection() {
        hasSubInfo = false;
        if (currentInfo != null) {
            setEditing(true);
            applyCollageInfo(currentInfo);
            player.getEditor().seekTo(mediaObject.getTimelineFrom() + 0.01F);
        }
    }

    /**
     * Builds the drag view from the argument but registers currentInfo with pip and history. Each
     * caller here passes currentInfo or sets it to the argument first.
     */
    private void applyCollageInfo(CollageInfo collageInfo) {
        if (mediaObject == null) {
            return;
        }
        createDragView(collageInfo);
        CollagePipManager.replacePip(currentInfo);
        EditHistory.getInstance(getContext()).putExtraCollage(currentInfo);
    }

    /**
     * Resets the preview and the flags. If an overlay was just committed, it then selects it in
     * the adapter, thumbnails and menu, and reopens its drag view at time.
     */
    private void switchToCollage(int time) {
        resetPreview();
        adapter.update(collageList.getItems(), -1);
        isScrolling = false;
        hasSubInfo = false;
        isLoopPlaying = false;
        if (currentInfo == null) {
            return;
        }
        selectedInfo = currentInfo;
        currentInfoId = currentInfo.getId();
        player.seekTo(time);
        seekAndRefresh(time);
        exitEdit();
        showEditMenu(currentInfo);
        refreshMenuState();
        adapter.setChecked(currentInfo);
        thumbNailLines.selectSubInfo(currentInfo.getId());
        mediaObject = currentInfo.getMediaObject();
        createDragView(currentInfo);
    }

    private void adjustMediaEnd(CollageInfo collageInfo, int pos) {
        if (collageInfo != null) {
            float start = collageInfo.getMediaObject().getTimelineFrom();
            int mStart = TimeUtils.s2ms(start);
            if (pos <= mStart) {
                pos = mStart + 5;
            }
            float end = TimeUtils.ms2s(pos);
            collageInfo.fixMediaLine(start, end);
            SubInfo subInfo = thumbNailLines.updateSubInfo(collageInfo.getSubInfo().getId(), mStart, pos);
            if (subInfo != null) {
                collageInfo.setSubInfo(subInfo.copy());
            }
            collageInfo.fixMediaLine(start, end);
        }
    }

    /**
     * Writes the view's rectangle, flip and disf back into the media before the view is removed
     * and recycled, and stores its angle negated. Returns whether a view existed, and isEditing
     * ends false either way.
     */
    private boolean detachDragView(CollageInfo collageInfo) {
        if (dragMediaView != null) {
            int showAngle = dragMediaView.getRotateAngle();
            if (collageInfo != null) {
                MediaObject obj = collageInfo.getMediaObject();
                obj.setShowRectF(dragMediaView.getSrcRectF());
                obj.setShowAngle(-showAngle);
                obj.setFlipType(dragMediaView.getFlipType());
                collageInfo.setDisf(dragMediaView.getDisf());
            }
            dragContainer.removeView(dragMediaView);
            dragMediaView.recycle();
            dragMediaView = null;
            isEditing = false;
            return true;
        } else {
            isEditing = false;
        }
        return false;
    }

    /**
     * Deletes currentInfo from the list, thumbnails, pip and history, then resets the editing UI.
     * Returns true only when there was a current overlay. The given drag view is removed even when
     * there is none, and addHistory also records the removal in EditHistory.
     */
    private boolean removeCollage(DragMediaView dragView, boolean addHistory) {
        pausePlayback();
        if (dragView != null) {
            dragContainer.removeView(dragView);
            dragView.recycle();
        }
        boolean result = false;
        if (currentInfo != null) {
            // Finds the list entry by id and removes it. If none matches, currentInfo is still
            // removed from the thumbnails and cleared. This relies on collageList.getItems() returning a
            // modifiable list.
            for (int i = 0; i < collageList.getItems().size(); i++) {
                if (((CollageInfo) collageList.getItems().get(i)).getId() == currentInfo.getId()) {
                    currentInfo = (CollageInfo) collageList.getItems().remove(i);
                    break;
                }
            }
            thumbNailLines.removeSubInfo(currentInfo.getSubInfo().getId());
            CollagePipManager.removePip(currentInfo);
            EditHistory.getInstance(getContext()).removeExtraCollage(currentInfo);
            if (addHistory) {
                EditHistory.getInstance(getContext()).removeCollage(currentInfo);
            }
            player.getEditor().refresh();
            currentInfo = null;
            result = true;
        }
        startTime = player.getCurrentPosition();
        adapter.update(collageList.getItems(), -1);
        thumbNailLines.setShowCurrentFalse();
        setEditing(false);
        dragMediaView = null;
        isLoopPlaying = false;
        isScrolling = false;
        resetEditState();
        tmpBar.setVisibility(View.VISIBLE);
        // -1 marks that no overlay id is selected.
        currentInfoId = -1;
        refreshSelection(player.getCurrentPosition());
        return result;
    }

    public void applyFilter(VisualFilterConfig visualFilterConfig) {
        if (currentInfo != null) {
            currentInfo.changeFilter(visualFilterConfig);
        }
    }

    /**
     * Must be set before any overlay is sized, because replaceMedia and createCollageFromMedia
     * divide by this container's height.
     */
    public void setContainer(FrameLayout container) {
        dragContainer = container;
    }

    /**
     * Stretches the span to the media's full duration from its current start, capped at the player
     * length. Example: start 4 s, duration 3 s and a 6000 ms player give 4–6 s.
     */
    public void fitToDuration() {
        if (currentInfo != null) {
            float timelineFrom = mediaObject.getTimelineFrom();
            float timelineTo = Math.min(timelineFrom + mediaObject.getDuration(), TimeUtils.ms2s(player.getDuration()));
            mediaObject.setTimelineRange(timelineFrom, timelineTo);
            SubInfo subInfo = thumbNailLines.updateSubInfo(currentInfo.getSubInfo().getId(), TimeUtils.s2ms(timelineFrom), TimeUtils.s2ms(timelineTo));
            currentInfo.setSubInfo(subInfo.copy());
            refreshCollage();
        } else {
            Log.e(tag, "mCurrentCollageInfo == > null");
        }
    }

    public void notifySelectionChanged() {
        if (collageList == null || selectionCallback == null) {
            return;
        }
        selectionCallback.onSelectionChanged(new ArrayList<>(collageList.getItems()));
    }

    /**
     * from and to are source times. The span keeps its start and gets length (to − from) divided
     * by speed. Example: from 1, to 5, speed 2 and a start of 3000 ms give an end of 5000 ms,
     * capped at the player's duration.
     */
    public void trimMedia(float from, float to, boolean isEnd) {
        if (currentInfo == null) {
            return;
        }

        // Only the call with isEnd passes the trim label to EditHistory. Other calls only move the range.
        if (isEnd) {
            EditHistory.getInstance(getContext()).updateCollage(currentInfo, context.getResources().getString(R.string.preview_trim), 64);
        }

        int timelinefrom = currentInfo.getSubInfo().getTimelinefrom();
        int timelineTo = Math.min(TimeUtils.s2ms((to - from) / mediaObject.getSpeed()) + timelinefrom, player.getDuration());
        // The thumbnail strip computes the updated SubInfo, and a copy of it is stored on the
        // overlay.
        currentInfo.setSubInfo(thumbNailLines.updateSubInfo(currentInfo.getSubInfo().getId(), timelinefrom, timelineTo).copy());
        mediaObject.setTimelineRange(TimeUtils.ms2s(timelinefrom), TimeUtils.ms2s(timelineTo));
        mediaObject.setTimeRange(from, to);
        refreshCollage();
    }
}
