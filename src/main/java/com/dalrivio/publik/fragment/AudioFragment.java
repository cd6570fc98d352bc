/*
 * Records voice-over clips from the microphone onto a video's timeline, and lets the user select,
 * move, preview, adjust the volume of and delete those clips. A press of the add button checks the
 * RECORD_AUDIO permission and the playhead position, starts an AudioRecorder, mutes the music
 * stream and starts playback. The editor listener then stretches a temporary segment on the
 * thumbnail line until recording stops. Stopping commits an AudioInfo to localAudioInfos, records
 * it in EditHistory and copies the list to TimelineStore. The add button's label, isRecording and
 * the two selection ids together hold the current mode, so handlers must keep them in step.
 */
package com.dalrivio.publik.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tradplus.ads.EditHistory;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.AudioRecorder;
import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TimelineStore;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.ProgressCallback;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.MixFactorProvider;
import com.dalrivio.publik.utils.PreviewController;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.dalrivio.publik.widgets.TimelineScrollListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 说明:添加配音
 */
public class AudioFragment extends BaseFragment {

    /**
     * Despite the delete prefix, this button auditions the clip under the playhead; its click
     * handler is set in initViews.
     */
    private ExtButton deleteAuditionButton;
    /**
     * Despite the delete prefix, this button opens the volume editor for the clip under the
     * playhead through addAudioClipVolume.
     */
    private ExtButton deleteVolumeButton;
    private ExtButton deleteItemButton;
    /**
     * The label doubles as the mode flag: add_audio means idle and complete means recording, and
     * the click handler branches on it.
     */
    private ExtButton addButton;
    private ExtButton previewSoundEffectButton;
    private TimelineHorizontalScrollView horizontalScrollView;
    private TextView tvTip;
    private RecyclerView mRecyclerView;
    private OSDThumbNailLines thumbNailLines;
    private EditorHost editorHost;
    protected SceneProvider sceneProvider;
    private MixFactorProvider mVolumeFactorHolder;
    private AudioManager audioManager;
    /**
     * Static, so it is shared by every instance. It holds the TimeUtils.nextId value of the clip
     * being recorded and keys that clip's segment on the thumbnail line.
     */
    private static int currentRecordId = -1;
    /**
     * Incremented for each EditHistory entry this fragment makes; onCreateView resets it to zero.
     */
    private int indexCount = 0;
    private AudioRecorder audioRecorder = null;
    private File audioFile = null;
    /**
     * The editor duration in ms, set in initPlayerListener and again in onCreateView. getScrollPx
     * divides by it, so it must be non-zero before any scroll conversion.
     */
    private int trimDur = 0;
    private boolean isRecording = false;
    /**
     * The playback position at which the current recording began; onStartRecording snaps it to 0
     * near the end.
     */
    private int startTimeStamp = 0;
    /**
     * The clip being recorded: created in onStartRecording and committed by stopRecording once the
     * file is long enough.
     */
    private AudioInfo audioInfoRoration = null;
    /**
     * The id of the clip highlighted on the thumbnail line, or -1 for none; checkSelection
     * compares against it so a clip is only reselected when it changes.
     */
    private int selectedId = -1;
    /**
     * The clips edited in this session. They are re-sorted after each add or drag, and
     * saveAudioList copies them into TimelineStore.
     */
    private ArrayList<AudioInfo> localAudioInfos = new ArrayList<>();
    private ArrayList<AudioInfo> beforeAudioInfos = new ArrayList<>();
    /**
     * Filled from EditHistory in initData.
     */
    private ArrayList<AudioInfo> savedAudioInfos = new ArrayList<>();
    /**
     * True while a thumb on the thumbnail line is being dragged; checkSelection does nothing while
     * it is set.
     */
    private boolean isDragging = false;
    private AudioMOAdapter adapter;
    /**
     * The mix factor of the first media in the current scene, read in onCreateView and restored to
     * the video when an audition ends in checkPreviewEnd.
     */
    private int originalMixFactor = 100;//原声音量
    /**
     * The clip being auditioned. checkPreviewEnd pauses once playback passes this clip's end
     * record time.
     */
    private AudioInfo previewInfo = null;
    /**
     * The adapter position last scrolled to, so the list only scrolls when the position under the
     * playhead changes.
     */
    private int lastScrollPosition;
    private SoundEffectListener soundEffectListener;
    /**
     * The playback position when the view was created; it seeds the time label and the initial
     * scroll offset.
     */
    private int initTimeStampMs = 0;
    /**
     * Set by savePosition; updatePlayIcon shows the pause icon when it is non-zero.
     */
    private int savedPosition;

    /**
     * Carries the two layout flags in the arguments bundle under these keys for the fragment to
     * read later.
     */
    public static AudioFragment newInstance(boolean goneBottomMenu, boolean smallFunction) {
        Bundle args = new Bundle();
        args.putBoolean("param_gone_bottom_menu", goneBottomMenu);
        args.putBoolean("Small_function", smallFunction);
        AudioFragment preview = new AudioFragment();
        preview.setArguments(args);
        return preview;
    }

    /**
     * Called by the preview-sound-effect button, but only when a listener is set.
     */
    public interface SoundEffectListener {
        void onPreview();
    }

    /**
     * Clears both selection ids and puts the UI back into its add-hint state with the clip actions
     * disabled.
     */
    private void resetStatus() {
        selectedId = -1;
        selectedIndex = -1;
        updateStatus(true);
    }

    /**
     * Used when a take is discarded: it unmutes and removes the temporary segment that
     * onStartRecording added under currentRecordId.
     */
    private void cancelAudioEdit() {
        setMuted(false);
        thumbNailLines.removeSubInfo(currentRecordId);
    }

    /**
     * Commits a finished take. It clamps the end to the duration, names the take, appends and
     * sorts it, draws its final segment, logs it to EditHistory and saves. It then seeks to the
     * take's end and marks it as selected. A null info means no recording was started, so nothing
     * happens.
     */
    private void stopRecording(AudioInfo info, int oldTimeStampMs) {
        if (info == null) {
            return;
        }
        int add = 0;
        // With add fixed at 0, the end is min(trimDur, stop position). For example, trimDur 8000
        // and a stop at 8050 gives an end of 8000.
        int subEndTime = Math.min(trimDur, oldTimeStampMs + add);
        info.setEndRecordTime(subEndTime);
        int size = localAudioInfos.size();
        int id = 1;
        // The number is one more than the count of clips whose text already starts with 配音. With
        // 配音1 and 配音2 present, the new clip becomes 配音3.
        for (int i = 0; i < size; i++) {
            String text = localAudioInfos.get(i).getText();
            if (text.startsWith("配音")) {
                id++;
            }
        }
        info.setText("配音" + id);
        localAudioInfos.add(info);
        adapter.setList(localAudioInfos);
        // Sorting after the append keeps the list in AudioInfo order when the new take starts
        // before existing clips.
        Collections.sort(localAudioInfos);
        thumbNailLines.updateSubInfo(info.getId(), info.getStartRecordTime(), info.getEndRecordTime());
        EditHistory.getInstance(getContext()).addAudio(info);
        indexCount++;
        saveAudioList();
        // Leaves the playhead at the end of the new take.
        editorHost.seekTo(subEndTime);
        // Setting selectedId before the next checkSelection means that call will not call
        // selectSubInfo or updateStatus again for this clip if it finds it under the playhead.
        selectedId = info.getId();
        selectedIndex = -1;

        updateButtons();

    }

    /**
     * Turns selectedId into a list index and passes it to TimeUtils.findByTime as a hint.
     */
    private void updateSubInfo(int curPostion) {
        checkSelection(curPostion, findAudioIndex(selectedId));
    }

    /**
     * Does nothing while dragging or recording. The add button is disabled only when isCanAddAudio
     * is true, that is, idle mode at a position PlayPositionControl rejects. A clip under the
     * position becomes selected; otherwise the highlight and selection are cleared.
     */
    private void checkSelection(int curPostion, int index) {
        if (!isDragging && !isRecording) {
            boolean showAddButton = !isCanAddAudio(curPostion);
            addButton.setEnabled(showAddButton);
            //判断当前选中区域
            AudioInfo info = (AudioInfo) TimeUtils.findByTime(localAudioInfos, curPostion, index);
            if (info != null) {
                selectedIndex = info.getId();
                // Reselects only when the clip changes, so the per-frame calls during playback do
                // not redraw the highlight or refresh the adapter.
                if (info.getId() != selectedId) {
                    thumbNailLines.selectSubInfo(info.getId());
                    selectedId = info.getId();
                    updateStatus(false);
                    adapter.setChecked(info);
                }
            } else {
                // No clip covers the position, so the highlight is dropped and the add hint comes
                // back.
                thumbNailLines.setShowCurrentFalse();
                resetStatus();
                selectedId = -1;
            }
        }
    }

    /**
     * Updates the selection first, then scrolls the timeline to the matching pixel offset, then
     * refreshes the time text and the list position. It does not seek the player.
     */
    private void updateCurrentTimeStamp(int curTimeStampMs) {
        updateSubInfo(curTimeStampMs);
        updateTimeLocation(getScrollPx(curTimeStampMs));
        updateOtherTime(curTimeStampMs, false);
    }

    /**
     * 加音频
     *
     * @return true成功录制
     */
    private boolean checkAddingPermission() {
        // On API 23 and up, a missing RECORD_AUDIO permission launches the request and returns
        // false. The permission callback calls this method again, so the flow resumes after a
        // grant.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> unGetPermissions = getMissingPermissions();
            if (!unGetPermissions.isEmpty()) {
                requestAudioPermission.launch(unGetPermissions.toArray(new String[unGetPermissions.size()]));
                return false;
            }
        }
        int position = editorHost.getCurrentPosition();
        // Rejects positions near the head or the end and shows the matching toast.
        if (!PlayPositionControl(position, true)) {
            return false;
        }
        onStartRecording();
        return true;
    }

    /**
     * Opens the volume editor for the clip under the playhead, or does nothing if there is none.
     * The factor is read before the editor opens, so onSure can log an old and new pair to
     * EditHistory. hideVolumeEditor reverses the visibility swap done here.
     */
    private void addAudioClipVolume() {
        //先获取对应的素材
        AudioInfo mediaInfo = getCurrentAudioInfo();
        int nortVolume = mVolumeFactorHolder.getFactor();
        if (mediaInfo == null) {
            return;
        }
        pausePlayback();
        volumeFragment = AudioVolumeFragment.newInstance();
        volumeFragment.setListener(new AudioVolumeFragment.VolumeChangeListener() {
            @Override
            public void onCancel() {
                // isVolumeSet decides whether checkPreviewEnd pauses an audition: cancel clears it
                // and confirm sets it.
                isVolumeSet = false;
                hideVolumeEditor();
            }

            @Override
            public void onSure() {
                //记录音量的调整
                EditHistory.getInstance(getContext()).updateAudio(mediaInfo, new int[]{nortVolume,
                        mVolumeFactorHolder.getFactor()
                });
                indexCount++;
                isVolumeSet = true;
                hideVolumeEditor();
            }
        });
        volumeFragment.setAudioInfo(mediaInfo);
        int parentId = R.id.audioVolumeParent;
        $(parentId).setVisibility(View.VISIBLE);
        changeFragment(parentId, volumeFragment);
        $(R.id.audioLayout).setVisibility(View.GONE);
    }

    /**
     * Hands TimelineStore a new list object holding the same AudioInfo elements, so later edits to
     * localAudioInfos do not change that list's membership. It also flags the bottom area as
     * changed.
     */
    private void saveAudioList() {
        ArrayList<AudioInfo> localData = new ArrayList<>();
        localData.addAll(localAudioInfos);
        TimelineStore.getInstance().setAudioInfos(localData);
        editorHost.setBottomHasChange(true);
    }

    /**
     * 删除当前选中的配音
     */
    private void removeAudio(boolean needSaveThumb) {
        if (selectedIndex == -1)
            return;

        // Maps the stored clip id to its list position; -1 means the id is not in the list, so
        // nothing is removed.
        int localIndex = TimeUtils.indexOfId(localAudioInfos, selectedIndex);
        if (localIndex != -1) {

            if (needSaveThumb) {
                EditHistory.getInstance(getContext()).removeAudio(localAudioInfos.get(localIndex));
                indexCount++;
            }
            localAudioInfos.remove(localIndex);
        }
        int size = localAudioInfos.size();
        int id = 0;
        // Renumbers in list order. For example, 配音1, 配音2, 配音3 with the second removed becomes 配音1,
        // 配音2.
        for (int i = 0; i < size; i++) {
            AudioInfo info = localAudioInfos.get(i);
            String text = info.getText();
            if (text.startsWith("配音")) {
                id++;
                info.setText("配音" + id);
            }
        }
        adapter.setList(localAudioInfos);
        thumbNailLines.removeSubInfo(selectedIndex);
        selectedIndex = -1;

        int curPostion = editorHost.getCurrentPosition();
        // A hint of -1 asks findByTime to search without a starting index.
        AudioInfo info = (AudioInfo) TimeUtils.findByTime(localAudioInfos, curPostion, -1);
        if (info == null) {
            updateButtons();
            resetStatus();
        }

        // When playback was running, startPlayback restores the pause icon and rewinds to 0 if the
        // position is within 50 ms of the end.
        boolean isPlaying = editorHost.isPlaying();
        if (localAudioInfos.size() == 0) {
            editorHost.setBottomHasChange(false);
        } else {
            editorHost.setBottomHasChange(true);
        }


        if (isPlaying)
            startPlayback();
        editorHost.seekTo(curPostion);
        updateCurrentTimeStamp(curPostion);
        saveAudioList();
    }

    private void initData() {
        // savedAudioInfos is filled from EditHistory, while the local list starts empty.
        savedAudioInfos.clear();
        beforeAudioInfos.clear();
        localAudioInfos.clear();
        savedAudioInfos.addAll(EditHistory.getInstance(getContext()).getAudios());
    }

    /**
     * true shows the add hint and disables every clip action. false shows the remove hint and
     * enables them, and it leaves the add button's label alone.
     */
    private void updateStatus(boolean showAddHint) {
        if (showAddHint) {
            tvTip.setText(R.string.audio_tip);
            addButton.setText(R.string.add_audio);
            deleteAuditionButton.setEnabled(false);
            deleteVolumeButton.setEnabled(false);
            deleteItemButton.setEnabled(false);
            previewSoundEffectButton.setEnabled(false);
        } else {
            tvTip.setText(R.string.audio_remove_tip);
            deleteAuditionButton.setEnabled(true);
            deleteVolumeButton.setEnabled(true);
            deleteItemButton.setEnabled(true);
            previewSoundEffectButton.setEnabled(true);
        }
    }

    /**
     * Despite its name, this holds the id of the selected AudioInfo, not a list position. It is
     * fed to TimeUtils.indexOfId and OSDThumbNailLines.removeSubInfo; -1 means none.
     */
    private int selectedIndex = -1;

    /**
     * The list returned by getMusicList; it is cleared and refilled on each call rather than
     * replaced.
     */
    private ArrayList<Music> lastMusicInfos = new ArrayList<>();

    /**
     * Rebuilds lastMusicInfos from the Music of each non-null clip. A caller that kept an earlier
     * return value sees its contents change.
     */
    private void updateMusicList(ArrayList<AudioInfo> musicInfos) {
        if (lastMusicInfos == null)
            return;
        lastMusicInfos.clear();
        int size = musicInfos.size();
        //排除为空的配乐
        for (int i = 0; i < size; i++) {
            AudioInfo info = musicInfos.get(i);
            if (info != null) {
                lastMusicInfos.add(info.getAudio());
            }
        }
    }

    /**
     * Stops the recorder and ignores any exception it throws. If the file is missing or its
     * measured length is at most 0.1, the take is discarded and the file is deleted; otherwise it
     * is committed. Touch on the timeline is re-enabled and the stream is unmuted even when no
     * recorder is active.
     */
    private void onStopRecording(int curPostion) {

        horizontalScrollView.setCanTouch(true);
        if (audioRecorder != null) {
            try {
                audioRecorder.stop();
            } catch (Exception ignored) {
            }
            if (audioFile != null) {
                float dur = 0;
                // A missing file leaves dur at 0, which takes the too-short branch.
                if (audioFile.exists()) {
                    dur = VirtualVideo.getMediaInfo(audioFile.getAbsolutePath(), null);
                }

                if (dur <= 0.1f) {
                    onToast(R.string.record_audio_too_short_retry);
                    cancelAudioEdit();
                    audioFile.delete();
                } else {
                    stopRecording(audioInfoRoration, curPostion);
                }
            }
            // Clearing the recorder and isRecording here is what lets checkSelection and
            // refreshCurrentTime resume normal selection.
            audioRecorder = null;
            isRecording = false;
        }
        setMuted(false);
    }

    /**
     * True only in idle mode at a position PlayPositionControl rejects; checkSelection uses the
     * negation to enable the add button.
     */
    private boolean isCanAddAudio(int curPostion) {
        return getString(R.string.add_audio).equals(addButton.getText().toString()) &&
                !PlayPositionControl(curPostion, false);
    }


    private void pausePlayback() {
        editorHost.pause();
        resetPlayIcon();
    }

    private void startPlayback() {
        // For example, a duration of 10000 at position 9960 leaves 40 ms, so playback restarts
        // from 0.
        boolean isVideoEnd = editorHost.getDuration() - editorHost.getCurrentPosition() < 50;
        if (isVideoEnd) {
            editorHost.seekTo(0);
        }
        editorHost.start();
        playStateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
    }

    //以下为音量调节


    private AudioVolumeFragment volumeFragment;
    /**
     * Activity Result launchers must be registered before the fragment is created, which field
     * initialisers ensure.
     */
    private ActivityResultLauncher<Intent> openSettings = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onSettingsResult(result));
    private ActivityResultLauncher<String[]> requestAudioPermission = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), maps -> onPermissionsResult(maps));

    private void updateTimeLocation(int scrollPx) {
        horizontalScrollView.scrollToX(scrollPx, false);
    }

    /**
     * Negative positions are clamped to 0. The list only auto-scrolls when the clip position
     * changes and the user is not scrolling it.
     */
    void updateOtherTime(int curPostion, boolean isScrolling) {
        if (curPostion < 0) {
            curPostion = 0;
        }
        updateTimeUI(curPostion);
        thumbNailLines.setDuration(curPostion);

        int pos = adapter.getPositionByTime(curPostion);
        if (pos != lastScrollPosition) {
            if (!isScrolling) {
                scrollToPosition(pos, mRecyclerView);
            }
            lastScrollPosition = pos;
        }
    }

    /**
     * Reverses the view swap made in addAudioClipVolume and drops the fragment reference.
     */
    private void hideVolumeEditor() {
        $(R.id.audioLayout).setVisibility(View.VISIBLE);
        removeFragment(volumeFragment);
        $(R.id.audioVolumeParent).setVisibility(View.GONE);
        volumeFragment = null;
    }

    /**
     * Until the first scroll has ended, the timeline's progress is not trusted and the player
     * position is used instead.
     */
    private int getCurrentTimeStamp() {
        return isScrolled ? horizontalScrollView.getProgress() : editorHost.getCurrentPosition();
    }

    /**
     * Seeks the player to the timeline position, mutes the music stream and starts the recorder; a
     * failure shows a toast and restores touch and sound. It then starts playback and pins the
     * start position. Finally it adds a temporary segment and switches the add button to complete
     * mode.
     */
    private void onStartRecording() {
        horizontalScrollView.setCanTouch(false);
        editorHost.seekTo(horizontalScrollView.getProgress());

        //静音
        setMuted(true);
        selectedIndex = -1;

        try {
            createVideoFile();
            if (audioRecorder != null) {
                audioRecorder.start();
                isRecording = true;
                System.currentTimeMillis();
            }
        } catch (Exception e) {
            onToast(R.string.error_record_audio_retry);
            setMuted(false);
            horizontalScrollView.setCanTouch(true);
            return;
        }
        startTimeStamp = editorHost.getCurrentPosition();
        boolean isPlaying = editorHost.isPlaying();
        if (!isPlaying) {
            startPlayback();
        }

        //距末尾不足100ms时从头开始
        int start = startTimeStamp - trimDur;
        if (Math.abs(start) < 100) {
            startTimeStamp = 0;
        }

        currentRecordId = TimeUtils.nextId();
        audioInfoRoration = new AudioInfo(currentRecordId, audioFile.getAbsolutePath());
        audioInfoRoration.setStartRecordTime(startTimeStamp);
        //使用临时的结束时间
        int endTimeStamp = startTimeStamp + 10;
        thumbNailLines.addSubInfo(startTimeStamp, endTimeStamp, "", currentRecordId);
        addButton.setText(R.string.complete);


    }


    /**
     * Looks up the clip 10 ms before the playhead, with positions under 10 treated as 0. So 5000
     * looks at 4990 and 7 looks at 0. A playhead left at a clip's end by stopRecording can
     * therefore still resolve to that clip.
     */
    private AudioInfo getCurrentAudioInfo() {
        int curTimeStampMs = editorHost.getCurrentPosition();
        if (curTimeStampMs < 10) {
            curTimeStampMs = 0;
        } else {
            curTimeStampMs = curTimeStampMs - 10;
        }
        AudioInfo mediaInfo = (AudioInfo) TimeUtils.findByTime(localAudioInfos, curTimeStampMs, -1);
        return mediaInfo;
    }

    /**
     * The common stop path: marks the audio tip as seen, restores the add label and pauses before
     * stopping the recorder, so the committed end comes from the given position.
     */
    private void onRecordAudio(int curPostion) {
        PreviewController.setAudioTipShown();
        tvTip.setVisibility(View.INVISIBLE);
        addButton.setText(R.string.add_audio);
        pausePlayback();
        onStopRecording(curPostion);
    }

    /**
     * Set when the volume editor is confirmed; while true, checkPreviewEnd does not stop an
     * audition at the clip's end.
     */
    private boolean isVolumeSet = false;


    private int findAudioIndex(int audioId) {
        return TimeUtils.indexOfId(localAudioInfos, audioId);
    }

    /**
     * Scales a time to the thumbnail width. The long operand keeps the product from overflowing an
     * int. For example, a width of 2000 px, trimDur 8000 and 3000 ms gives 750 px.
     */
    private int getScrollPx(long timeStampMs) {
        return (int) (timeStampMs * thumbNailLines.getThumbWidth() / trimDur);
    }

    private EditorHost.EditorListener playerListener;

    /**
     * Posted to the scroll view so it runs after layout. It mirrors the clips into SubInfo
     * segments, then sets isDrag so the scroll listener starts reacting.
     */
    private Runnable loadSubtitlesTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<SubInfo> subInfos = new ArrayList<>();
            int subCount = localAudioInfos.size();
            for (int i = 0; i < subCount; i++) {
                AudioInfo subInfo = localAudioInfos.get(i);
                SubInfo item = new SubInfo(subInfo.getStartRecordTime(),
                        subInfo.getEndRecordTime(),
                        subInfo.getId());
                subInfos.add(item);
            }
            thumbNailLines.setSubInfos(subInfos);
            isDrag = true;
        }
    };


    private ImageView fastStartButton;
    private ImageView fastEndButton;

    /**
     * Pauses on touch down and keeps the player seeked to the timeline progress through the move
     * and the release.
     */
    private TimelineTouchListener timelineTouchListener = new TimelineTouchListener() {
        boolean isPlay = false;

        @Override
        public void onActionDown() {
            isPlay = editorHost.isPlaying();
            pausePlayback();

            editorHost.seekTo(horizontalScrollView.getProgress());
        }

        @Override
        public void onActionMove() {

            //seekTo
            editorHost.seekTo(horizontalScrollView.getProgress());
            refreshCurrentTime();
        }

        @Override
        public void onActionUp() {
            int curTimeStampMs = horizontalScrollView.getProgress();

            //seekTo
            editorHost.seekTo(curTimeStampMs);
            refreshCurrentTime();

            if (isPlay) {
                isPlay = false;
            }

            horizontalScrollView.endDrag();
        }
    };

    /**
     * 刷新当前进度和绘制
     */
    private void refreshCurrentTime() {
        int curTimeStampMs = getCurrentTimeStamp();
        updateTimeUI(curTimeStampMs);
        if (!isRecording) {
            updateSubInfo(curTimeStampMs);
            updateOtherTime(curTimeStampMs, false);
        }
    }

    /**
     * Ignored until loadSubtitlesTask sets isDrag. Each callback seeks the player when the scroll
     * was not a user drag, or when a thumb is involved and playback is paused. It then refreshes
     * the time and selection.
     */
    private TimelineScrollListener timelineScrollListener = new TimelineScrollListener() {
        @Override
        public void onScrollBegin(View view, int oldX, int scrollX, boolean isDragging) {
            if (isDrag) {
                if (!isDragging || (thumbNailLines.isTouching() && !editorHost.isPlaying())) {
                    editorHost.seekTo(getCurrentTimeStamp());
                }
                refreshCurrentTime();
            }
        }

        @Override
        public void onScrollEnd(View view, int oldX, int scrollX, boolean isDragging) {
            if (isDrag) {
                if (!isDragging || (thumbNailLines.getPressedThumb() == 0 && !editorHost.isPlaying())) {
                    editorHost.seekTo(getCurrentTimeStamp());
                }
                refreshCurrentTime();
            }
            // After the first scroll ends, getCurrentTimeStamp switches to the timeline's
            // progress.
            if (!isScrolled) {
                isScrolled = true;
            }

        }

        @Override
        public void onScrollProgress(View view, int oldX, int scrollX, boolean isDragging) {
            if (isDrag) {
                refreshCurrentTime();
            }

        }
    };


    private boolean isDrag = false;

    //是否已经首次onresume
    private boolean isHasOnResume = false;

    /**
     * Runs from onCreate, so editorHost must already be set in onAttach. The ready callback and an
     * onEditorChange beyond duration minus the music trim time both end a recording in progress.
     * onEditorChange also moves the UI to the new position and stretches the recording segment.
     */
    private void initPlayerListener() {
        playerListener = new EditorHost.EditorListener() {
            @Override
            public void onEditorReady() {
                if (isRecording) {
                    if (null != thumbNailLines)
                        thumbNailLines.updateSubInfo(currentRecordId, startTimeStamp, trimDur);
                    onRecordAudio(trimDur);
                }
                playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
            }

            @Override
            public void onEditorChange(int curTimeStamp, int duration) {
                // For example, a duration of 10000 and a trim time of 500 stop recording once the
                // position passes 9500.
                if (curTimeStamp > duration - TimelineStore.getInstance().getMusicTrimTime() && isRecording) {
                    onRecordAudio(curTimeStamp);
                }
                updateCurrentTimeStamp(curTimeStamp);
                if (isRecording && null != thumbNailLines) {
                    thumbNailLines.updateSubInfo(currentRecordId, startTimeStamp, curTimeStamp);
                }
                int timeStamp = curTimeStamp < 0 ? 0 : curTimeStamp;
                mTimeStart.setText(formatTime(timeStamp));
            }

            @Override
            public void onEditorDone() {
            }
        };

        editorHost.addEditorListener(playerListener);
        trimDur = editorHost.getDuration();
    }

    private ImageView playStateIcon;
    private TextView mTimeStart;
    private TextView mTimeEnd;
    private LinearLayout timeLayout;

    private void updateTimeUI(int curTimeStampMs) {
        if (curTimeStampMs < 0) curTimeStampMs = 0;
        mTimeStart.setText(formatTime(curTimeStampMs));
    }

    /**
     * Builds the clip list, the bottom buttons, the timeline and the thumbnail line, and wires
     * every click handler. It must run before initSubtitleView, which uses the scroll view and
     * thumbnail line found here.
     */
    private void initViews() {
        adapter = new AudioMOAdapter();
        mRecyclerView = (RecyclerView) $(R.id.recyclerView);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ValueListener() {
            @Override
            public void onValueChanged(int position, Object value) {
                // The clicked adapter position is passed as the index hint for the lookup at the
                // current playhead.
                checkSelection(editorHost.getCurrentPosition(), position);
            }
        });

        if (isGoneBottomMenu) {
            $(R.id.rlBottomMenu).setVisibility(View.GONE);
            $(R.id.btnRight).setVisibility(View.GONE);
        } else {
            $(R.id.llPlay).setVisibility(View.GONE);
        }

        tvTip = (TextView) $(R.id.tv_audio_tip);

        $(R.id.btn_edit_item).setVisibility(View.GONE);
        deleteVolumeButton = (ExtButton) $(R.id.btn_del_volume);
        deleteVolumeButton.setVisibility(View.VISIBLE);
        deleteAuditionButton = (ExtButton) $(R.id.btn_del_audition);
        previewSoundEffectButton = (ExtButton) $(R.id.preview_sound_effect);
        deleteAuditionButton.setVisibility(View.VISIBLE);
        deleteItemButton = (ExtButton) $(R.id.btn_del_item);
        // Refreshes the selection first, so selectedIndex matches the clip under the playhead
        // before deleting. Once no clips remain, the mix factor is set to 50 and applied to the
        // original video.
        deleteItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSubInfo(editorHost.getCurrentPosition());
                if (selectedIndex != -1) {
                    deleteVolumeButton.setEnabled(false);
                    deleteAuditionButton.setEnabled(false);
                    deleteItemButton.setEnabled(false);
                    previewSoundEffectButton.setEnabled(false);
                    removeAudio(true);
                }
                if (localAudioInfos.size() == 0) {
                    mVolumeFactorHolder.setFactor(50);
                    editorHost.getEditorVideo().setOriginalMixFactor(mVolumeFactorHolder.getFactor());
                }
            }
        });
        timeLayout = (LinearLayout) $(R.id.llTime);
        mTimeStart = (TextView) $(R.id.tvAddProgress);
        mTimeEnd = (TextView) $(R.id.tv_total_duration);
        fastStartButton = (ImageView) $(R.id.btn_fast_start);
        fastEndButton = (ImageView) $(R.id.btn_fast_end);
        mTimeStart.setText(formatTime(initTimeStampMs));
        ((TextView) $(R.id.tvBottomTitle)).setText(mTitle);
        ImageView btnRight = (ImageView) $(R.id.btnRight);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSure();
            }
        });
        btnRight.setImageResource(R.drawable.vepub_btn_bottom_sure_2);
        View btnCancel = $(R.id.ivCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorHost.applyChanges();
            }
        });

        addButton = (ExtButton) $(R.id.btn_add_item);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.vepub_edit_rb_audio);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addButton.setCompoundDrawables(null, drawable, null, null);
        if (PreviewController.isShowAudioTip()) {
            // Delayed 200 ms so the tip and the button have been measured. The tip is centred
            // horizontally and placed 5 dp above the add button, relative to mRoot. For example, a
            // screen 1080 px wide and a tip 300 px wide give a left margin of 390.
            addButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] pos = new int[2];
                    int[] parent = new int[2];
                    addButton.getLocationOnScreen(pos);
                    mRoot.getLocationOnScreen(parent);
                    DisplayMetrics displayMetrics = CoreUtils.getMetrics();

                    int left = displayMetrics.widthPixels / 2 - tvTip.getMeasuredWidth() / 2;
                    int top = (int) (pos[1] - parent[1] - tvTip.getMeasuredHeight() - 5 * displayMetrics.density);
                    ViewGroup.MarginLayoutParams margins = new ViewGroup.MarginLayoutParams(tvTip.getLayoutParams());
                    margins.setMargins(left, top, left + margins.width, top + margins.height);
                    RelativeLayout.LayoutParams boxLayoutParams = new RelativeLayout.LayoutParams(margins);
                    tvTip.setLayoutParams(boxLayoutParams);
                }
            }, 200);
        } else {
            tvTip.setVisibility(View.INVISIBLE);
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = addButton.getText().toString();
                // Idle mode disables the clip actions and starts the permission and recording
                // flow. The del label deletes the clip under the playhead. Any other label is
                // complete mode, which stops recording when no clip is selected.
                if (text.equals(getString(R.string.add_audio))) {
                    deleteVolumeButton.setEnabled(false);
                    deleteAuditionButton.setEnabled(false);
                    deleteItemButton.setEnabled(false);
                    previewSoundEffectButton.setEnabled(false);
                    checkAddingPermission();
                } else if (text.equals(getString(R.string.del))) {
                    updateSubInfo(editorHost.getCurrentPosition());
                    if (selectedIndex != -1) {
                        deleteVolumeButton.setEnabled(false);
                        deleteAuditionButton.setEnabled(false);
                        deleteItemButton.setEnabled(false);
                        previewSoundEffectButton.setEnabled(false);
                        removeAudio(true);
                    }
                } else {
                    if (selectedIndex == -1) {
                        if (isRecording) {
                            int c = editorHost.getCurrentPosition();
                            onRecordAudio(c);
                        }
                    }
                }
            }
        });

        playStateIcon = (ImageView) $(R.id.ivPlayerState);
        playStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPlaying = editorHost.isPlaying();
                // Pausing while recording with no selection also ends the take at the current
                // position.
                if (isPlaying) {
                    if (selectedIndex == -1) {
                        if (isRecording) {
                            int c = editorHost.getCurrentPosition();
                            onRecordAudio(c);
                        }
                    }
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        });

        deleteVolumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调节音量
                addAudioClipVolume();
            }
        });

        // Saves the list to TimelineStore first, then seeks to the clip's start and plays.
        // previewInfo lets checkPreviewEnd stop at the clip's end. With no clip under the
        // playhead, it just plays from where it is.
        deleteAuditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<AudioInfo> localData = new ArrayList<>();
                localData.addAll(localAudioInfos);
                TimelineStore.getInstance().setAudioInfos(localData);
                editorHost.setBottomHasChange(true);

                //以下为试听功能
                AudioInfo mediaInfo = getCurrentAudioInfo();
                if (mediaInfo != null) {
                    previewInfo = mediaInfo;
                    int startTimeMs = mediaInfo.getStartRecordTime();
                    editorHost.seekTo(startTimeMs);
                }
                startPlayback();
            }
        });
        previewSoundEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundEffectListener != null) {
                    soundEffectListener.onPreview();
                }
            }
        });

        horizontalScrollView = (TimelineHorizontalScrollView) $(R.id.priview_subtitle_line);
        horizontalScrollView.setCanTouch(true);
        horizontalScrollView.addScrollListener(timelineScrollListener);

        thumbNailLines = (OSDThumbNailLines) $(R.id.subline_view);
        thumbNailLines.setScrollView(horizontalScrollView);
        thumbNailLines.setMoveItem(true);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setIsAudio(true);
        thumbNailLines.setMask(true);
        thumbNailLines.setSceneList(sceneProvider.getSceneList());
        if (isSmallFunction) {
            thumbNailLines.enableSingleFrame();
        }
        // Handles a drag on a segment. onProgress tracks the dragged clip's id and its corrected
        // start and end. onStart writes those times into the clip, re-sorts and reselects. The
        // fields persist across callbacks, so onStart resets currentId and isResetCurrent.
        thumbNailLines.setSubtitleThumbNailListener(new ProgressCallback() {
            AudioInfo currentSubInfo;
            int currentId;
            int currentStartTimeStamp;
            int currentEndTimeStamp;
            int lastStartTimeStamp;
            boolean ishowLeft;
            boolean isResetCurrent = false;

            @Override
            public void onProgress(int id, int startTimeStamp, int endTimeStamp) {
                lastStartTimeStamp = currentStartTimeStamp;
                ishowLeft = false;
                // The editor corrects the dragged start before it is stored and compared.
                int correctTimeStamp = editorHost.getEditor().getCorrectTimeStamp(startTimeStamp);

                int curTimeStamp = horizontalScrollView.getProgress();
                int thumbPos = thumbNailLines.getPressedThumb();
                timeLayout.setVisibility(View.GONE);

                // 更新缩略图区域
                if (thumbPos == 1 || thumbPos == 2) {
                    //更新进度
                    isDragging = true;
                    editorHost.seekTo(curTimeStamp);
                    updateTimeUI(curTimeStamp);
                } else {
                    isDragging = true;
                    if (thumbPos == 0) {
                        editorHost.seekTo(curTimeStamp);
                        updateTimeUI(curTimeStamp);
                    }
                    ishowLeft = true;
                }

                this.currentId = id;
                this.currentStartTimeStamp = correctTimeStamp;
                this.currentEndTimeStamp = endTimeStamp;

                //判断当前选中区域
                int subIndex = TimeUtils.indexOfId(localAudioInfos, id);
                currentSubInfo = null;
                if (subIndex >= 0) {
                    currentSubInfo = localAudioInfos.get(subIndex);
                    // On the first move of a clip, its range is widened to the whole duration and
                    // synced. isResetCurrent stops this repeating until onStart clears it.
                    if (currentSubInfo != null && id == currentSubInfo.getId() && !isResetCurrent) {
                        currentSubInfo.setStartRecordTime(0);
                        currentSubInfo.setEndRecordTime(editorHost.getDuration());
                        currentSubInfo.syncMusicLine();
                        localAudioInfos.set(subIndex, currentSubInfo);
                        isResetCurrent = true;
                    }
                }

                // Compares the corrected start with the previous one: 2000 to 2300 shows the right
                // arrow, 2300 to 2000 the left, and an equal value leaves them as they are.
                if (ishowLeft) {
                    int i = lastStartTimeStamp;
                    if (correctTimeStamp > i) {
                        $(R.id.arrow_left).setVisibility(View.GONE);
                        $(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (correctTimeStamp < i) {
                        $(R.id.arrow_left).setVisibility(View.VISIBLE);
                        $(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish() {
                //如果右侧没有选择状态，则停止录音
                pausePlayback();
                if (selectedIndex == -1) {
                    if (isRecording) {
                        int c = editorHost.getCurrentPosition();
                        onRecordAudio(c);
                    }
                }
            }

            @Override
            public void onStart() {
                timeLayout.setVisibility(View.VISIBLE);
                if (ishowLeft) {
                    //设置进度
                    editorHost.seekTo(horizontalScrollView.getProgress());
                    $(R.id.arrow_left).setVisibility(View.GONE);
                    $(R.id.arrow_right).setVisibility(View.GONE);
                }
                isDragging = false;
                int curTimeStamp = editorHost.getCurrentPosition();
                // The clip's index is taken before the sort below and later passed to
                // checkSelection as a hint.
                int curSelectedId = TimeUtils.indexOfId(localAudioInfos, currentId);
                timelineTouchListener.onActionUp();
                if (currentSubInfo != null) {
                    currentSubInfo.setStartRecordTime(currentStartTimeStamp);
                    currentSubInfo.setEndRecordTime(currentEndTimeStamp);
                    currentSubInfo.syncMusicLine();
                }
                editorHost.setBottomHasChange(true);
                updateCurrentTimeStamp(editorHost.getCurrentPosition());
                Collections.sort(localAudioInfos);

                //重置，防止下次使用的影响
                currentId = 0;
                isResetCurrent = false;
                if (curSelectedId >= 0) {
                    checkSelection(curTimeStamp, curSelectedId);
                } else {
                    resetStatus();
                }


            }
        });
        mTimeEnd.setText(TimeFormatUtils.formatMs(editorHost.getDuration(), true, true));

        // Pauses if playing, then moves the UI to 0 through updateCurrentTimeStamp, which scrolls
        // the timeline without seeking directly.
        fastStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorHost.isPlaying()) {
                    editorHost.pause();
                    playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                }
                updateCurrentTimeStamp(0);
            }
        });
        // Same as the start button, but moves to trimDur.
        fastEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editorHost.isPlaying()) {
                    editorHost.pause();
                    playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                }
                updateCurrentTimeStamp(trimDur);
            }
        });
    }

    /**
     * Each take gets a new temporary path, so an earlier take's file is not reused.
     */
    private void createVideoFile() {
        audioFile = new File(PathManager.tempFilePath("recording", "mp3"));
        audioRecorder = new AudioRecorder(audioFile);
    }

    private void initTimeline() {
        thumbNailLines.setCantouch(true);
        initData();
        updateButtons();
    }

    private void initSubtitleView() {
        horizontalScrollView.setViewTouchListener(timelineTouchListener);
        // Passes half the screen width as the first argument, together with the duration and the
        // scroll view.
        initThumbNailLine(CoreUtils.getMetrics().widthPixels / 2, thumbNailLines, trimDur, horizontalScrollView);

        initTimeline();
    }

    /**
     * An empty list disables every clip action and resets the label to add; otherwise the actions
     * are enabled and the label is left alone.
     */
    private void updateButtons() {
        if (localAudioInfos.size() == 0) {
            deleteAuditionButton.setEnabled(false);
            deleteVolumeButton.setEnabled(false);
            deleteItemButton.setEnabled(false);
            previewSoundEffectButton.setEnabled(false);
            addButton.setText(R.string.add_audio);
        } else {
            deleteAuditionButton.setEnabled(true);
            previewSoundEffectButton.setEnabled(true);
            deleteVolumeButton.setEnabled(true);
            deleteItemButton.setEnabled(true);
        }
    }

    /**
     * 判断当前秒数是否允许加音频素材
     *
     * @return false不允许加音频
     */
    private boolean PlayPositionControl(int curPostion, boolean isShowError) {
        curPostion = Math.max(0, curPostion);
        //判断是不是视频头
        int musicStartTimeStamp = TimelineStore.getInstance().getMusicStartTime();
        if (curPostion < musicStartTimeStamp) {
            if (isShowError) {
                onToast(R.string.add_video_head_failed);
            }
            return false;
        }

        //判断是不是视频尾
        int musicTrimTime = TimelineStore.getInstance().getMusicTrimTime();
        int finalEndTime = editorHost.getDuration() - 10 - musicTrimTime - musicStartTimeStamp;

        if (curPostion > finalEndTime) {
            if (isShowError) {
                onToast(R.string.add_video_end_failed);
            }
            return false;
        }

        //判断是不是在视频中间
        //末尾偏移值,不允许加在视频的最边尾端
        int offsetEnd = finalEndTime - Math.min(finalEndTime / 20, 500);

        if (curPostion > musicStartTimeStamp + offsetEnd) {
            if (isShowError) {
                onToast(R.string.add_video_between_failed);
            }
            return false;
        }


        return true;
    }

    /**
     * After returning from the settings screen, the add flow is retried only when RECORD_AUDIO is
     * now granted.
     */
    private void onSettingsResult(ActivityResult result) {
        List<String> unGetPermissions = getMissingPermissions();
        if (unGetPermissions.size() > 0) {
            onToast(R.string.permission_audio_error_p_allow);
        } else {
            checkAddingPermission();
        }
    }

    private void onPermissionDialogSure(DialogInterface dialog, int id) {
        openSettings.launch(CameraUtils.getAppDetailsIntent(getContext()));
    }

    /**
     * Any denied entry shows a single dialog and returns; its confirm button opens the app's
     * details screen through openSettings. When every entry is granted, the add flow resumes.
     */
    private void onPermissionsResult(Map<String, Boolean> maps) {
        Set<Map.Entry<String, Boolean>> entries = maps.entrySet();
        for (Map.Entry<String, Boolean> entry : entries) {
            if (!entry.getValue()) {
                String msg = CameraUtils.getPermissionsMessage(getContext(), entries);
                DialogUtils.showDialog(getContext(), "", msg,
                        getString(R.string.sure), (dialog, which) -> onPermissionDialogSure(dialog, which),
                        getString(R.string.cancel), (dialog, which) -> {

                        }, false, null);

                return;
            }

        }
        checkAddingPermission();
    }

    /**
     * Below API 23 the list is always empty, as runtime checks only exist from that level.
     */
    private List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        return missing;

    }

    public void resetPlayIcon() {
        if (playStateIcon != null) {
            playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
        }
    }

    /**
     * Ends an audition once playback passes the clip's end, unless the volume editor was
     * confirmed. It restores the original mix factor and clears the audition state.
     */
    public void checkPreviewEnd(int curTimeStampMs) {
        if (previewInfo != null) {
            if (!isVolumeSet && curTimeStampMs > previewInfo.getEndRecordTime()) {
                //以下为试听功能
                editorHost.pause();
                playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                editorHost.getEditorVideo().setOriginalMixFactor(originalMixFactor);
                previewInfo = null;
                isVolumeSet = false;
            }
        }
    }

    public void togglePlayback(boolean playIcon) {
        if (playIcon) {
            boolean isPlaying = editorHost.isPlaying();
            if (isPlaying) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    private boolean isMuted;

    /**
     * Calls AudioManager only when the state actually changes, so repeated unmute calls from the
     * stop paths do nothing.
     */
    public synchronized void setMuted(boolean isMuted) {
        if (this.isMuted == isMuted) {
            return;
        }
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMuted);
        this.isMuted = isMuted;
    }

    public void updatePlayIcon() {
        if (savedPosition != 0) {
            playStateIcon.setImageResource(R.drawable.vepub_edit_music_pause);
        } else {
            playStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
        }
    }

    /**
     * The host context must implement EditorHost and ConfigProvider, and the activity
     * SceneProvider, or these casts throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorHost = (EditorHost) context;
        sceneProvider = (SceneProvider) getActivity();
        mVolumeFactorHolder = ((ConfigProvider) context).getMixFactorProvider();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle = getString(R.string.audio);
        initPlayerListener();
    }

    /**
     * Resets the scroll and selection state, then builds the views and timeline. The original mix
     * factor is read from the first media of the current scene. The timeline starts at the
     * player's current position, and the clip segments load after layout.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isScrolled = false;
        isDrag = false;
        selectedId = -1;
        mRoot = inflater.inflate(R.layout.vepub_fragment_video_edit_audio, container, false);
        initTimeStampMs = editorHost.getCurrentPosition();
        trimDur = editorHost.getDuration();
        originalMixFactor = ((MediaObject) sceneProvider.getCurrentScene().getAllMedia().get(0)).getMixFactor();
        indexCount = 0;
        initViews();
        initSubtitleView();
        adapter.setList(localAudioInfos);
        addButton.setText(R.string.add_audio);
        horizontalScrollView.setPreScrollX(getScrollPx(initTimeStampMs));
        updateOtherTime(initTimeStampMs, false);

        horizontalScrollView.post(loadSubtitlesTask);

        $(R.id.llPlay).setVisibility(View.GONE);
        return mRoot;
    }

    /**
     * Stops any recorder, unmutes and detaches the editor listener, so the host stops calling into
     * a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (audioRecorder != null) {
            try {
                audioRecorder.stop();
            } catch (Exception ignored) {
            }
            audioRecorder = null;
            isRecording = false;
        }
        setMuted(false);
        if (editorHost != null && playerListener != null) {
            editorHost.removeEditorListener(playerListener);
            playerListener = null;
        }
        if (thumbNailLines != null) {
            thumbNailLines.releaseResources(false);
        }
        super.onDestroy();
    }

    /**
     * Unhooks the scroll and touch listeners that initViews and initSubtitleView attached to the
     * scroll view.
     */
    @Override
    public void onDestroyView() {
        horizontalScrollView.removeScrollListener(timelineScrollListener);
        horizontalScrollView.setViewTouchListener(null);
        horizontalScrollView.setLongListener(null);
        super.onDestroyView();

        isHasOnResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        resetPlayIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        isHasOnResume = true;
    }

    /**
     * While recording with no selection, the first press only stops the take; a later press
     * confirms through the host.
     */
    public void onSure() {
        if (selectedIndex == -1 && isRecording) {
            int c = editorHost.getCurrentPosition();
            onRecordAudio(c);
        } else {
            editorHost.onSure();
        }
    }

    public List<Music> getMusicList() {
        if (isHasOnResume) {
            updateMusicList(localAudioInfos);
        } else {
            updateMusicList(TimelineStore.getInstance().getAudioInfos());
        }
        return lastMusicInfos;
    }


    public String formatTime(int ms) {
        return TimeFormatUtils.formatMs(ms, true, true);
    }

    public void savePosition() {
        savedPosition = editorHost.getCurrentPosition();
    }

}
