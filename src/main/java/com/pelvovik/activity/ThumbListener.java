package com.pelvovik.activity;

import android.util.Log;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.MediaObjectHelper2;
import com.tradplus.ads.MediaSourceResolver;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the thumbnail strip's callbacks to the owning edit activity. Many methods only read or
 * call into owner's fields and helpers. A long press starts in onLongBegin, which records
 * pressRange, pressStart and pressOffset, unless it returns true early. onLongSort or onLongUp
 * then queue work on DraftManager; SortMoveTask and applyLongUpPosition read those fields, so
 * onLongBegin must have run first. Both paths clear isDragging and unhide dataTimeLineView.
 */
class ThumbListener implements ThumbNailLineGroup.OnThumbNailListener {
    final AbstractEditActivity owner;
    /**
     * Set in onLongBegin as the playhead position minus the pressed scene's start; SortMoveTask
     * adds it back when placing the return position.
     */
    int pressOffset;//位移
    int pressStart;//开始时间
    /**
     * Scene range captured in onLongBegin; applyLongUpPosition passes it to modifyScene alongside
     * the scene's new range.
     */
    int[] pressRange;

    ThumbListener(AbstractEditActivity activity) {
        owner = activity;
        pressStart = 0;
        pressOffset = 0;
    }


    @Override
    public CaptionLiteObject getCover() {
        return owner.paramHandler.getCover();
    }

    @Override
    public List<Scene> getSceneList() {
        return owner.sceneList;
    }


    @Override
    public ThumbHorizontalScrollView getScroll() {
        return owner.thumbScrollView;
    }

    @Override
    public MediaObject getEnding() {
        return owner.paramHandler.getEndingMedia();
    }

    @Override
    public ArrayList<Float> getTimeList() {
        return owner.activityResultHelper.getBeatList(owner.paramHandler);
    }


    @Override
    public boolean isShowMenu() {
        return owner.$(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClickCover() {
        owner.saveDraftForCover();
    }

    @Override
    public void onEnding() {
        // An ending is added only when none exists yet and a file exists at owner.sessionId, so
        // repeated calls add at most one.
        if (owner.paramHandler.getEndingMedia() == null) {
            if (FileUtils.isExist(owner.sessionId)) {
                try {
                    MediaObject obj = new MediaObject(owner, owner.sessionId);
                    // The ending follows the mute state by zeroing its mix factor.
                    if (owner.paramHandler.isMute()) {
                        obj.setMixFactor(0);
                    }
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(obj);
                    Transition transition = owner.sceneList.get(owner.sceneList.size() - 1).getTransition();
                    // The transition of the scene that was last until now, which leads into the
                    // ending, is capped at duration 1.
                    if (transition != null && transition.getDuration() > 1) {
                        transition.setDuration(1);
                    }
                    owner.sceneList.add(scene);

                    owner.thumbNailGroup.addEnding(scene);

                    owner.paramHandler.setEndingMedia(obj);
                    owner.setEditing(true);
                    // dataGroupView may be null; it is told about the ending only while
                    // bottomLayout2 is visible.
                    if (owner.dataGroupView != null && owner.bottomLayout2.getVisibility() == View.VISIBLE) {
                        owner.dataGroupView.setEnding();
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    @Override
    public void onLoad(int index, boolean isScene) {
        // An out-of-range index is ignored.
        if (index >= 0 && index < owner.sceneList.size()) {
            Scene scene = owner.sceneList.get(index);
            MediaObject object = scene.getAllMedia().get(0);
            // Images get a fixed 30000.0F range; other media get their full intrinsic duration.
            // totalDuration is then recomputed in ms from the rebuilt video.
            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                object.setTimeRange(0, 30000.0F);
            } else {
                object.setTimeRange(0, object.getIntrinsicDuration());
            }
            owner.virtualVideo.updateScene(scene, true);
            owner.totalDuration = TimeUtils.s2ms(owner.virtualVideo.getDuration());
            owner.audioView.setOffsetLeft(owner.thumbNailGroup.getTrimLeftLength());
        }
    }

    @Override
    public boolean onLongBegin(int index) {
        final Scene scene = owner.getCurrentScene();
        if (scene != null) {
            final MediaObject obj = scene.getAllMedia().get(0);
            // When a copy can be made, it replaces the media at index 0. The preview refreshes
            // over the range shrunk by 50 at each end, for example [1000, 4000] to [1050, 3950],
            // and true is returned without starting a drag.
            if (MediaSourceResolver.resolve(obj).getSrcMedia() != null) { // 需要取消补帧
                MediaObject lastMedia = MediaObjectHelper2.copyWithSrcMedia(owner, obj);
                if (lastMedia != null) {
                    scene.getAllMedia().remove(obj);
                    scene.getAllMedia().add(0, lastMedia);
                    owner.virtualVideo.updateScene(scene);
                    int[] range = owner.getTimeRange();
                    range[0] += 50;
                    range[1] -= 50;
                    owner.refreshPreview(true, range);
                    owner.onToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    // The scene list layout is refreshed 50 later through the handler.
                    owner.handler.postDelayed(() -> refreshLayout(), 50);
                    return true;
                }
            }
        }

        // Drag setup. For example, with a scene range of [2000, 5000] and the playhead at 3200,
        // pressStart is 2000 and pressOffset is 1200.
        owner.setDragMode(false);
        owner.isDragging = true; // 是否正在拖拽
        pressRange = owner.getSceneTimeRange(index);
        pressStart = pressRange[0];
        pressOffset = owner.getCurrentPosition() - pressStart;
        owner.dataTimeLineView.setHide(true);
        return false;
    }

    private void refreshLayout() {
        owner.onSceneListChanged();
    }

    @Override
    public void onLongSort(int from, int to) {
        owner.onVideoPause();
        owner.setSelectedIndex(from);
        // Dropping on the same index just ends the drag, with no task queued.
        if (from == to) {
            owner.isDragging = false;
            owner.dataTimeLineView.setHide(false);
            return;
        }
        owner.showLoading();
        // The move runs as a SortMoveTask with priority 5. isDragging is cleared right after
        // queuing, before the task has run.
        DraftManager.getInstance().execute(new RunnablePriority(5, new SortMoveTask(this, from, to)));
        owner.captureDraftCover();
        owner.dataTimeLineView.setHide(false);
        owner.isDragging = false;
    }

    @Override
    public void onLongUp(boolean start, int index) {
        Log.e(owner.tag, "onLongUp: " + start + " " + index);
        owner.audioView.setOffsetLeft(0);
        owner.onVideoPause();
        owner.setSelectedIndex(index);
        // start picks which end of the scene the return position snaps to.
        DraftManager.getInstance().execute(new RunnablePriority(5, () -> applyLongUpPosition(start)));
        owner.dataTimeLineView.setHide(false);
    }

    /**
     * 应用LongUp 位置
     *
     * @param start 开始
     */
    private void applyLongUpPosition(boolean start) {
        owner.refreshMediaEffects(false);
        final int[] range = owner.getSceneTimeRange(owner.currentIndex);
        owner.getCurrentPosition();
        // The return position sits 50 inside the chosen end. With a range of [1000, 4000], start
        // gives 1050 and otherwise 3950.
        owner.returnPosition = start ? range[0] + 50 : range[1] - 50;

        ThemeManager.getInstance().modifyScene(owner.paramHandler, owner.getCurrentScene(), range, pressRange);
        owner.rebuildVideo(false, TimeUtils.ms2s(owner.returnPosition));
        //刷新timline
        owner.runOnUiThread(() -> finishLongPress());
    }

    /**
     * Runs through runOnUiThread after the rebuild. It seeks, turns drag mode back on and clears
     * isDragging.
     */
    private void finishLongPress() {
        owner.seekAndRefresh(owner.returnPosition);
        owner.setDragMode(true);
        owner.visibleButton.setVisibility(View.VISIBLE);
        owner.isDragging = false; //是否正在拖拽
    }

    @Override
    public int getIndexStartTime(int index) {
        int[] range = owner.getSceneTimeRange(index);
        return range[0];
    }


    @Override
    public void onMute(boolean isMute) {
        // The undo step is recorded before any mix factor changes.
        owner.addUndo(owner.getString(R.string.prompt_adjust_volume), 1);
        owner.paramHandler.setMute(isMute);
        // Muting zeroes the mix factor of each scene's first media. Unmuting restores it from the
        // media's VideoOb tag, creating and storing a tag from the media path when none is set.
        if (isMute) {
            for (Scene scene : owner.sceneList) {
                scene.getAllMedia().get(0).setMixFactor(0);
            }
        } else {
            for (Scene scene : owner.sceneList) {
                MediaObject object = scene.getAllMedia().get(0);
                VideoOb tag = (VideoOb) object.getTag();
                if (tag == null) {
                    tag = VideoOb.createVideoOb(object.getMediaPath());
                    object.setTag(tag);
                }
                object.setMixFactor(tag.getMixFactor());
            }
        }

        if (owner.editMenuFragment != null) {
            owner.editMenuFragment.updateVolumeIcon();
        }
        owner.refreshAudio();
        onSaveDraft(1);
    }

    @Override
    public void onSaveDraft(int flag) {
        owner.saveDraftStep(flag);
    }

    @Override
    public void onSaveMediaStep(String info, int flag) {
        owner.addUndo(info, flag);
    }

    @Override
    public void onScene(int index) {
        // Taps are ignored while the menu fragment is visible.
        if (owner.$(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        owner.onVideoPause();
        owner.setSelectedIndex(index);
        // An index other than -1 enters scene editing. Menu, data group and timeline selections
        // are cleared to -1.
        if (index != -1) {
            owner.menuController.setMenuIndex(-1);
            owner.dataGroupView.setIndex(-1);
            owner.dataTimeLineView.setIndex(-1);
            owner.lastClickTime = System.currentTimeMillis();
            owner.enterSceneEditMode(false);
            owner.thumbNailGroup.setIndex(owner.currentIndex);
            owner.findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);

            // The split bar is skipped only when an ending exists and the selected scene is the
            // last one, which is the ending.
            if (owner.paramHandler.getEndingMedia() == null || owner.currentIndex < owner.sceneList.size() - 1) {
                owner.showClipSplitBar();
            }

            if (!owner.deluxeMode) {
                owner.animateMenuHeight(true);
                owner.centerlineView.setMode(false);
            }

        } else {
            // Index -1 means nothing is selected. At step 1 the menu fragment is shown; otherwise
            // dataGroupView restarts and keeps the current data's id selected, or 0 if there is
            // none.
            if (owner.paramHandler.getStep() == 1) {
                owner.showMenuFragment();
            } else {
                int id = 0;
                TimeDataInfo<Object> data = owner.dataGroupView.getCurrentData();
                if (data != null) {
                    id = data.getId();
                }
                owner.dataGroupView.start(owner.paramHandler, null);
                owner.dataGroupView.setSelectId(id);
            }
        }
    }

    @Override
    public void onSeekTo(int time) {
        owner.seekTo(time);
    }

    @Override
    public void onTransition(int index) {
        owner.onTransition(index);
    }

    @Override
    public void registerPositionListener(PositionListener listener) {
        owner.registerPositionListener(listener);
    }

    @Override
    public void unregisterPositionListener(PositionListener listener) {
        owner.unregisterPositionListener(listener);
    }

    @Override
    public boolean isCanvasCover() {
        return true;
    }
}
