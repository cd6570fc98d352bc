/*
 * Connects the thumbnail timeline's callbacks to the editing activity, reading and changing the
 * activity's scene list, controller, views and playback fields directly. A long-press drag runs in
 * three steps. onLongBegin records the dragged clip's start and the playhead offset in
 * clipStartTime and seekOffset. onLongSort queues a LongSortTask that reads those fields. onLongUp
 * queues a seek inside the chosen scene. Queued work goes to the draft executor at priority 5 and
 * comes back to the UI thread through runOnUiThread. Other callbacks handle transitions, the
 * ending clip, mute, duration repair on load, and exposing editor state to the timeline.
 */
package com.pelvovik.activity;

import android.util.Log;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.listener.PositionListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.SrcMedia;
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
 * 时间轴缩略图轨的监听器，处理片段选择、长按排序、转场、片尾与静音等操作。
 */
class TimelineListener implements ThumbNailLineGroup.OnThumbNailListener {
    /**
     * LongSortTask also reaches the editor through this field, so both must point at the same
     * activity.
     */
    final PadEditActivity editor;
    /**
     * Start time of the clip being dragged. It is set in onLongBegin and read by LongSortTask.
     */
    int clipStartTime;
    /**
     * How far the playhead was past clipStartTime when the drag began, so sorting can restore the
     * same relative spot.
     */
    int seekOffset;
    TimelineListener(PadEditActivity editor) {
        this.editor = editor;
        this.clipStartTime = 0;
        this.seekOffset = 0;
    }

    @Override
    public void onSaveMediaStep(String mediaName, int retry) {
        editor.showEditTip(mediaName, retry);
    }

    @Override
    public boolean isShowMenu() {
        // Visibility of this panel is also what makes onScene ignore taps.
        return editor.$(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSaveDraft(int type) {
        editor.setEditorState(type);
    }

    @Override
    public void onLongUp(boolean up, int moveIndex) {
        // The audio strip offset is reset and playback paused before the released index is
        // selected and the seek is queued.
        editor.audioView.setOffsetLeft(0);
        editor.onVideoPause();
        editor.selectSceneAt(moveIndex);
        DraftManager.getInstance().execute(new RunnablePriority(5, () -> seekAfterLongUp(up)));
        editor.timeLineView.setHide(false);
    }

    /**
     * 长按松手后确定预览时间：当前位置仍在所选片段内则保留，
     * 否则定位到片段首/尾附近。
     */
    private void seekAfterLongUp(boolean up) {
        editor.resetMediaVolume(false);
        int[] sceneRange = editor.getSceneRange(editor.currentSceneIndex);
        int timelinePos = editor.getCurrentPosition();
        // Bounds are inclusive. With range [1000,4000], a position of 4000 is kept, while 4500
        // moves to 1050 when up is true and to 3950 otherwise.
        if (timelinePos >= sceneRange[0] && timelinePos <= sceneRange[1]) {
            editor.audioTrackIndex = timelinePos;
        } else {
            editor.audioTrackIndex = up ? sceneRange[0] + 50 : sceneRange[1] - 50;
        }
        // The preview is reloaded off the UI thread before the seek is posted back, so the seek
        // lands on the rebuilt preview.
        editor.reloadPreview(false, false);
        editor.runOnUiThread(this::seekToPendingPosition);
    }

    private void seekToPendingPosition() {
        editor.seekAndRefresh(editor.audioTrackIndex);
        editor.showDragMedia(true);
        // Clears the drag flag set in onLongBegin.
        editor.isSplitPending = false;
    }

    /**
     * Returns true and cancels the drag when the current scene's first media resolves to a source
     * media and a copy can be made from it. The copy replaces the original, and the preview and
     * scene are refreshed. Otherwise it records the drag start, hides the timeline and returns
     * false.
     */
    @Override
    public boolean onLongBegin(int index) {
        Scene scene = editor.getCurrentScene();
        if(scene!=null){
            MediaObject mediaObject=scene.getAllMedia().get(0);
            SrcMedia media = MediaSourceResolver.resolve(mediaObject).getSrcMedia();
            if(media!=null){
                Log.e(editor.tag, "onLongBegin:srcMedia: "+ media);
                MediaObject copyMedia= MediaObjectHelper2.copyWithSrcMedia(editor,mediaObject);
                if(copyMedia!=null){//移除补帧
                    Log.e(editor.tag, "onLongBegin: "+ copyMedia);
                    // Removing the media and then inserting at 0 keeps the copy as the first
                    // media, which is the one this class reads elsewhere.
                    scene.getAllMedia().remove(mediaObject);
                    scene.getAllMedia().add(0,copyMedia);
                    editor.virtualVideo.updateScene(scene);
                    int[] sceneRange = editor.getTimeRange();
                    // Trims 50 from each end before refreshing. For example, [0,3000] becomes
                    // [50,2950].
                    sceneRange[0]+=50;
                    sceneRange[1]-=50;
                    editor.refreshPreview(true,sceneRange);
                    editor.onToast(R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    // onSceneChanged runs 50 ms later on the UI handler, after the refresh has
                    // been requested.
                    editor.uiHandler.postDelayed(this::applyPendingHeight, 50);
                    return true;
                }
            }
        }
        editor.restoreDragMenu();
        editor.showDragMedia(false);
        editor.isSplitPending = true;
        // For example, a scene starting at 2000 with the playhead at 2300 gives seekOffset 300.
        // LongSortTask later uses this to seek to the same spot in the moved clip.
        clipStartTime = editor.getSceneRange(index)[0];
        seekOffset = editor.getCurrentPosition() - clipStartTime;
        editor.timeLineView.setHide(true);
        return false;
    }
    private void applyPendingHeight() {
        editor.onSceneChanged();
    }
    @Override
    public void onTransition(int index) {

        editor.restoreDragMenu();
        editor.onVideoPause();
        int next = index + 1;
        // The last scene has no following scene, so it cannot take a transition.
        if (next >= editor.sceneList.size()) {
            return;
        }
        editor.selectedIndex = index;
        Scene scene = editor.sceneList.get(index);
        Scene nextScene = editor.sceneList.get(next);
        float duration = nextScene.getDuration();
        // A next scene with duration 0 is not treated as short, so then only the current scene's
        // length is checked.
        boolean isShort = (scene.getDuration() < 0.2F || (duration != 0 && duration < 0.2F));
        if (isShort) {
            editor.onToast(editor.getString(R.string.video_duration_too_short_to_transition, 0.2F));
        } else {
            // The previous controller step is kept in pendingSceneIndex before the step changes.
            editor.pendingSceneIndex = editor.editController.getStep();
            editor.editController.setStep(11);
            int[] range = editor.getSceneRange(index);
            // Preview position is 500 before the end of this scene.
            editor.audioTrackIndex = range[1] - 500;
            // A transition may take at most half of this scene and all of the next one. For
            // example, durations 4.0 and 1.0 give min(2.0, 1.0) = 1.0, and the fragment receives
            // 0.5.
            float tra = Math.min(scene.getDuration() / 2, duration);
            editor.menuProvider.showTransitionFragment(tra / 2F, scene.getTransition());
        }
    }

    @Override
    public void onLongSort(int from, int to) {
        editor.restoreDragMenu();
        editor.onVideoPause();
        editor.selectSceneAt(from);
        // Dropping a clip back where it started skips sorting and only restores the timeline and
        // the drag flag.
        if (from == to) {
            editor.isSplitPending = false;
            editor.timeLineView.setHide(false);
            return;
        }
        editor.showLoading();
        // The task reads clipStartTime and seekOffset, so it depends on onLongBegin having run for
        // this drag.
        DraftManager.getInstance().execute(new RunnablePriority(5, new LongSortTask(this, from, to)));
        editor.captureCoverIfUnchanged();
        editor.timeLineView.setHide(false);
        editor.isSplitPending = false;
    }

    @Override
    public void onScene(int index) {
        editor.restoreDragMenu();
        // Taps are ignored while the menu panel is open.
        if (editor.$(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        editor.onVideoPause();
        editor.selectSceneAt(index);
        // A real index enters scene editing and clears selection on the data and timeline views.
        // For -1, controller step 1 goes back from the menu; any other step restarts the data
        // group view and keeps its selected item's id.
        if (index != -1) {
            if (editor.dataGroupView.getVisibility() == View.VISIBLE) {
                editor.onMenuBack();
                editor.timeLineView.setIndex(-1);
                editor.effectHandler.clearSelection();
            }
            editor.menuProvider.setEditorDragPipMode(-1);
            editor.dataGroupView.setIndex(-1);
            editor.timeLineView.setIndex(-1);
            editor.durationMs = System.currentTimeMillis();
            editor.enterSceneEdit(false);
            editor.thumbLineGroup.setIndex(editor.currentSceneIndex);
            return;
        }
        if (editor.editController.getStep() == 1){
            editor.onMenuBack();
        }else {
            TimeDataInfo<Object> data = editor.dataGroupView.getCurrentData();
            int selectId = 0;
            // With nothing selected, id 0 is passed to setSelectId.
            if (data != null)
                selectId = data.getId();
            editor.dataGroupView.start(editor.editController, null);
            editor.dataGroupView.setSelectId(selectId);
        }
    }

    @Override
    public void onSeekTo(int timeMs) {
        editor.seekTo(timeMs);
    }

    @Override
    public void onLoad(int index, boolean selected) {
        // Out-of-range indexes are ignored.
        if(index<0 || index >= editor.sceneList.size()){
            return;
        }
        //做一些时长修复
        Scene scene=editor.sceneList.get(index);
        MediaObject mediaObject= scene.getAllMedia().get(0);
        // The first media's time range is reset to its full intrinsic duration. Images then get a
        // fixed range, because the image check comes second and overwrites it.
        mediaObject.setTimeRange(0,mediaObject.getIntrinsicDuration());
        //顺便修复图片
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE)
            mediaObject.setTimeRange(0,30000.0F);
        editor.virtualVideo.updateScene(scene,true);
        // The total is recalculated after the scene update, because resetting time ranges can
        // change the overall duration.
        editor.totalDuration=TimeUtils.s2ms(editor.virtualVideo.getDuration());
        editor.audioView.setOffsetLeft(editor.thumbLineGroup.getTrimLeftLength());
    }

    @Override
    public ThumbHorizontalScrollView getScroll() {
        return editor.thumbScrollView;
    }

    @Override
    public ArrayList<Float> getTimeList() {
        return editor.soundPicker.getBeatList(editor.editController);
    }

    @Override
    public void registerPositionListener(PositionListener position) {
        editor.registerPositionListener(position);

    }

    @Override
    public void unregisterPositionListener(PositionListener position) {
        editor.unregisterPositionListener(position);
    }

    @Override
    public boolean isCanvasCover() {
        // Always reports a canvas cover, whatever the project state.
        return true;
    }

    @Override
    public void onClickCover() {
        editor.restoreDragMenu();
        editor.startEditCover();
    }

    @Override
    public void onEnding() {
        editor.restoreDragMenu();
        // Adds an ending only when none exists and the file at pendingPath is present; otherwise
        // nothing changes.
        if (editor.editController.getEndingMedia() == null) {
            if (!FileUtils.isExist(editor.pendingPath)) {
                return;
            }
            try {
                MediaObject mediaObject = new MediaObject(editor, editor.pendingPath);
                if (editor.editController.isMute()) {
                    // The new ending follows the project's current mute state.
                    mediaObject.setMixFactor(0);
                }
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);

                Scene last = editor.sceneList.get(editor.sceneList.size() - 1);
                Transition transition = last.getTransition();
                // The last scene's transition is capped at 1 before the ending is added after it.
                if (transition != null && transition.getDuration() > 1) {
                    transition.setDuration(1);
                }
                // The ending is added to the scene list, the timeline and the controller, so all
                // three agree on it.
                editor.sceneList.add(scene);
                editor.thumbLineGroup.addEnding(scene);
                editor.editController.setEndingMedia(mediaObject);
                editor.setEditing(true);
                if (editor.dataGroupView != null && editor.audioTrackLayout.getVisibility() == View.VISIBLE) {
                    editor.dataGroupView.setEnding();
                }
            } catch (InvalidArgumentException e) {
                // An InvalidArgumentException from building the media or scene is thrown before
                // the scene list is changed; only its stack trace is printed.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMute(boolean mute) {
        editor.restoreDragMenu();
        editor.editController.setMute(mute);
        // Muting sets every scene's first media to mix factor 0. Unmuting restores each clip's own
        // factor from its VideoOb tag, and when the tag is empty it first creates one from the
        // media path and stores it.
        for (Scene scene : editor.sceneList) {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            if (mute) {
                mediaObject.setMixFactor(0);
            } else {
                VideoOb videoOb = (VideoOb) mediaObject.getTag();
                if (videoOb == null) {
                    videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                    mediaObject.setTag(videoOb);
                }
                mediaObject.setMixFactor(videoOb.getMixFactor());
            }
        }
        if (editor.editMenuFragment != null) {
            editor.editMenuFragment.updateVolumeIcon();
        }
        // Audio is refreshed once, after every scene's mix factor has been set.
        editor.refreshAudio();
    }

    @Override
    public CaptionLiteObject getCover() {
        return editor.editController.getCover();
    }

    @Override
    public MediaObject getEnding() {
        return editor.editController.getEndingMedia();
    }

    @Override
    public List<Scene> getSceneList() {
        return editor.sceneList;
    }

    @Override
    public int getIndexStartTime(int index) {
        // The start of the scene's range is what LongSortTask and onLongBegin treat as a clip's
        // start time.
        int[] range = editor.getSceneRange(index);
        return range[0];
    }
}
