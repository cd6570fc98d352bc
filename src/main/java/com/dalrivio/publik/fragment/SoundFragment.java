/*
 * Lets the user place sound effects on the video timeline, move or resize them, change their
 * volume, delete them, and then keep or roll back the whole session. The host context serves as
 * the player (EditorHost), the mix-factor source (ConfigProvider) and, through the activity, the
 * scene source. onCreateView builds the views and loads the sound list from EditHistory;
 * onViewCreated then posts adapterRefreshHandle, which snapshots that list for a later cancel.
 * Playback callbacks, timeline scrolling and touches, and thumb drags all route into
 * seekToPosition, updateProgressDisplay and updateCurrentSound, which keep the scroll offset, time
 * label, adapter check and selectedSoundId in step. The add/edit state is held in type and in the
 * btnAdd label, and each recorded operation increments clickN so that a cancel can undo that many
 * EditHistory steps.
 */
package com.dalrivio.publik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.tradplus.ads.EditHistory;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.adapter.SoundAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.SoundInfo;
import com.dalrivio.publik.ui.SubInfo;
import com.dalrivio.publik.ui.ProgressCallback;
import com.dalrivio.publik.ui.edit.OSDThumbNailLines;
import com.dalrivio.publik.utils.ConfigProvider;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.MixFactorProvider;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.widgets.TimelineHorizontalScrollView;
import com.dalrivio.publik.widgets.TimelineScrollListener;
import com.dalrivio.publik.widgets.TimelineTouchListener;

import java.util.ArrayList;

/**
 * 音效编辑界面
 */
public class SoundFragment extends RBaseFragment implements View.OnClickListener {
    /**
     * One request code serves both selection routes: MoreMusicActivity returns with it, and the
     * inline picker calls onActivityResult directly with it, so a single handler builds the new
     * sound.
     */
    private static final int REQUEST_ADD_MUSIC = 1001;

    /**
     * Working list of sounds shown on the timeline; add, delete, drag and volume changes apply
     * here first, and add, delete and save push it to TimelineStore.
     */
    private ArrayList<SoundInfo> soundList = new ArrayList<>();
    /**
     * Filled by adapterRefreshHandle with new SoundInfo objects built from each entry rather than
     * the entries themselves, so in-place edits to soundList items do not reach it before
     * isSoundListUnchanged compares the two.
     */
    private ArrayList<SoundInfo> originalSoundList = new ArrayList<>();  // 原始音乐列表，用于取消时恢复
    /**
     * Receives EditHistory's sound-effect list when the posted refresh runs, and
     * endSoundEditing(false) hands it back to setSoundEffects.
     */
    private ArrayList<SoundInfo> removedSounds = new ArrayList<>();      // 进入时的音效记录（用于恢复）
    /**
     * Counts recorded operations: recorded deletes, volume confirms and saved edits. On cancel,
     * endSoundEditing makes one EditHistory.getInstance(...).undo() call per count, so each recorded operation must add
     * exactly one.
     */
    private int clickN = 0;                         // 记录操作次数
    /**
     * -1 means no selection; it is set by adapter clicks and by updateSoundSelection, and cleared
     * on delete or when no sound lies under the playhead.
     */
    private int selectedSoundId = -1;                 // 当前选中时间轴上的音乐ID
    /**
     * In edit mode this is a new SoundInfo built from the clicked item; in add mode it is the same
     * object that onActivityResult appends to soundList. saveEditedSound writes it back over the
     * list entry with the same id.
     */
    private SoundInfo editingSound;              // 当前正在剪切/添加的音乐 对象
    private EditorHost player;                    // 播放控制接口
    /**
     * Besides the add and edit flows, this value also decides how onEditorChange reacts and
     * whether onRightClick commits an edit or ends the session.
     */
    private int type = 0;                      // 模式：0 无 / 1 添加 / 2 编辑
    private SoundAdapter soundAdapter;                   // 音乐列表适配器
    protected SceneProvider sceneProvider;              // 片段提供接口

    /**
     * When the player still reports position 0 right after entry, absAddSound checks startValue2
     * instead; a scroll begin, a touch down or the start of an add clears this flag.
     */
    private boolean getSave = false;           // 标记是否需要恢复进度（进入 UI时）
    /**
     * updateSoundSelection sets this to false once a sound is found under the playhead; after
     * that, the posted refresh no longer resets the add button.
     */
    private boolean isInitSound = true;        // 是否需要重置添加按钮状态
    private View tmpBar, addLayout;
    private MixFactorProvider mixFactorProvider;
    // 界面控件
    private ImageView ivPlayerState, btnFastEnd, btnFastStart;
    private Button btnAdd, btnEdit;
    private View btnDel;
    private ExtButton btnDelVolumn;
    private LinearLayout llTime;
    private TextView tvTotalDuration, tvAddProgress;
    private TextView tvAdded;
    private TimelineHorizontalScrollView previewSubtitleLine;
    private OSDThumbNailLines subline;
    private RecyclerView recyclerView;
    /**
     * Placeholder until loadInitialSounds reads player.getDuration(); it is the divisor in
     * timeToPixels and the end target of the fast-end button.
     */
    private int totalDuration = 1000; // 总时长
    /**
     * Applied to every sound created in onActivityResult and to add-mode saves; nothing in this
     * class changes it.
     */
    private int mixFactor = 50;     //音量默认大小
    private String musicPath;
    private AudioVolumeFragment audioVolumeFragment;  // 音量调节界面
    private Context context;
    /**
     * Player position captured on entry; it restores the scroll offset and label in onViewCreated,
     * seeds the first selection, serves as the fallback add time, and is scrolled back to when the
     * picker is cancelled.
     */
    private int startValue2 = 0;
    //是否时间轴改变
    private boolean ischange = false;
    private String srcMusicPath;
    /**
     * When null, music is chosen through MoreMusicActivity; otherwise SoundSelectionFragment is
     * shown inside this container.
     */
    private RelativeLayout soundsLayout;
    /**
     * Created on first use and reused, with its callback attached only at creation.
     */
    private SoundSelectionFragment musicFragment;

    /**
     * 更新进度条状态
     *
     * @param pos
     */
    private void updateProgressDisplay(int pos) {
        // Negative positions are clamped to 0 so the label, subline and adapter never receive a
        // time before the start.
        if (pos < 0) {
            pos = 0;
        }
        tvAddProgress.setText(TimeFormatUtils.formatTime(pos, true, true));
        subline.setDuration(pos);
        soundAdapter.setProgress(pos);
        // The horizontal list is shown only when getCountAt returns more than 1; a value of 0 or 1
        // hides it.
        int index = soundAdapter.getCountAt(pos);
        if (index > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void refreshSoundCount() {
        soundList.size();
    }

    /**
     * 显示“完成”按钮状态
     */
    private void showCompleteButton() {
        // Other code reads this label as state: handleAddButtonClick, onEditorReady, the thumb
        // onFinish and isAddBlocked all compare btnAdd's text against R.string.complete or
        // R.string.add_sound.
        btnAdd.setText(R.string.complete);
        btnDel.setEnabled(true);
        btnDelVolumn.setEnabled(true);
    }

    /**
     * 隐藏“音量设置”界面
     */
    private void hideVolumeEditor() {
        // Dropping the reference makes openVolumeEditor create a fresh AudioVolumeFragment the
        // next time it runs.
        $(R.id.audioLayout).setVisibility(View.VISIBLE);
        removeFragment(audioVolumeFragment);
        $(R.id.audioVolumeParent).setVisibility(View.GONE);
        audioVolumeFragment = null;
    }

    /**
     * 是否禁止添加音乐判断
     *
     * @param time
     * @return
     */
    private boolean isAddBlocked(int time) {
        // Silent check (no toast); blocks only while the label equals R.string.add_sound.
        return getString(R.string.add_sound).equals(btnAdd.getText().toString()) && !canAddSoundAt(time, false);
    }

    private int findSoundIndex(int id) {
        // Index of the sound with this id in soundList, as TimeUtils.getIndex reports it.
        return TimeUtils.getIndex(soundList, id);
    }

    /**
     * Java precedence groups the test in onScrollProgress as !byUser || (touching && !playing), so
     * user scrolls move the player only while the subline is held and playback is stopped.
     */
    private TimelineScrollListener scrollListener = new TimelineScrollListener() {
        @Override
        public void onScrollProgress(View view, int scrollX, int scrollY, boolean byUser) {
            int time = previewSubtitleLine.getProgress();
            if (!byUser || subline.isTouching() && !player.isPlaying()) {
                player.seekTo(time);
                updateCurrentSound(time);
                updateProgressDisplay(time);
            }
        }

        @Override
        public void onScrollEnd(View view, int scrollX, int scrollY, boolean byUser) {
            // The scroll end clears canTouch, so selection tracking resumes after an adapter click
            // has scrolled the timeline to its sound.
            int pos = previewSubtitleLine.getProgress();
            if (!byUser && player != null) {
                player.seekTo(pos);
            }
            updateProgressDisplay(pos);
            canTouch = false;
        }

        @Override
        public void onScrollBegin(View view, int l, int t, boolean isScroll) {
            int progress = previewSubtitleLine.getProgress();
            // Only a begin with isScroll false pauses and seeks the player; either way getSave
            // stays as it was unless that branch clears it.
            if (!isScroll) {
                if (player != null) {
                    player.pause();
                    player.seekTo(progress);
                }
                updateProgressDisplay(progress);
                getSave = false; // 滚动时不恢复控制位置
            }
        }
    };

    /**
     * Set by an adapter item click so that updateSoundSelection returns early while the timeline
     * scrolls to the clicked sound, which keeps that selection; it is cleared at scroll end, touch
     * down, delete and thumb release.
     */
    private boolean canTouch = false;

    /**
     * Registered in loadInitialSounds and removed in endSoundEditing, so player events reach this
     * fragment only during a session.
     */
    private EditorHost.EditorListener playerListener = new EditorHost.EditorListener() {
        @Override
        public void onEditorReady() {
            // 播放完成
            onPlaybackComplete();
            // If an edit is still pending, as the complete label shows, it is committed first and
            // then playback and timeline both return to 0.
            if (btnAdd.getText().toString().equals(context.getString(R.string.complete))) {
                commitEditingSound();
                // 回到起点
                player.seekTo(0);
                seekToPosition(0);
            }
        }

        @Override
        public void onEditorDone() {
        }

        @Override
        public void onEditorChange(int curPos, int dur) {
            // 播放进度变化
            seekToPosition(curPos);
            // In add mode, the editing line's end follows playback, but only once curPos has
            // passed the sound's start; in edit mode, any progress update commits the edit and
            // restarts playback.
            if (type == 1 && editingSound != null && editingSound.getStart() < curPos) {
                // 添加模式下，实时更新剪辑线的结束时间
                subline.updateSubInfo(editingSound.getId(), editingSound.getStart(), curPos);
            } else if (type == 2) {
                // 编辑模式下，播放即完成
                commitEditingSound();
                player.start();
            }
            // If playback runs while the inline picker is visible, the picker is closed through
            // onLeftClick and playback is paused.
            if (player.isPlaying() && soundsLayout != null && soundsLayout.getVisibility() == View.VISIBLE) {
                onLeftClick();
                pausePlayback();
            }
        }
    };

    /**
     * 初始化时间线数据
     */
    private Runnable adapterRefreshHandle = new Runnable() {
        @Override
        public void run() {
            // Posted from onViewCreated, so it runs after the view setup there; it rebuilds the
            // cancel snapshot and the subline items from soundList.
            originalSoundList.clear();
            removedSounds.clear();
            ArrayList<SubInfo> subInfos = new ArrayList<>();
            for (SoundInfo info : soundList) {
                originalSoundList.add(new SoundInfo(info));
                subInfos.add(new SubInfo(info.getStart(), info.getEnd(), info.getId()));
            }
            subline.setSubInfos(subInfos);
            // Captures EditHistory's list as it stands at this moment, for the restore in
            // endSoundEditing(false).
            removedSounds.addAll(EditHistory.getInstance(getContext()).getSoundEffects());
            selectedSoundId = -1;
            updateCurrentSound(startValue2);
            // The -1 passed here matches every other addAll call in this class.
            soundAdapter.addAll(soundList, tvAdded, -1);
            refreshSoundCount();
            if (isInitSound) {
                resetAddState();
            }
        }
    };

    /**
     * 将时间（毫秒）转换为像素坐标
     *
     * @param timeMs 时间（毫秒）
     * @return 像素坐标
     */
    private int timeToPixels(long timeMs) {
        // Scales a time by the ratio of the thumb strip width to totalDuration, so a time equal to
        // totalDuration maps to the full thumb width.
        return (int) (timeMs * (subline.getThumbWidth() / totalDuration));
    }

    /**
     * 加载初始音乐列表
     */
    private void loadInitialSounds() {
        // Resetting the count here means a cancel undoes only the operations from this session.
        clickN = 0;
        // Captured before any seek so the session can restore the position the user entered with.
        startValue2 = player.getCurrentPosition();

        totalDuration = player.getDuration();

        addLayout.setVisibility(View.VISIBLE);
        // 加载所有音效
        soundList.clear();
        // soundList takes the elements of the list EditHistory returns.
        ArrayList<SoundInfo> editSoundInfos = EditHistory.getInstance(getContext()).getSoundEffects();
        soundList.addAll(editSoundInfos);
        // Must follow the totalDuration assignment, because the timeline is scaled from it.
        initTimelineScale();
        setPlayIcon(R.drawable.vepub_edit_music_play);
        btnAdd.setText(R.string.add_sound);

        // 注册播放监听并恢复进度
        if (player != null) {
            player.addEditorListener(playerListener);
            player.setControlsVisible(true);
            player.seekTo(startValue2);
            // getSave lets absAddSound use startValue2 while the player still reports 0 right
            // after entry.
            getSave = true;
        }
        subline.setCantouch(true);
        subline.setMoveItem(true);
        refreshSoundCount();
        soundAdapter.addAll(soundList, tvAdded, -1);

    }

    /**
     * 音频选择
     */
    private void absAddSound() {
        // The checked time is startValue2 only when the current position is 0 and getSave is still
        // true; otherwise it is the live position.
        int startValue = player.getCurrentPosition();
        // 判断时间是否合理（音频不能插入太近）
        if (!canAddSoundAt(startValue == 0 && getSave ? startValue2 : startValue, true)) {
            addLayout.setVisibility(View.VISIBLE);
            refreshSoundCount();
            // A rejected time leaves the button disabled; updateSoundSelection re-enables it once
            // the playhead reaches an allowed time.
            btnAdd.setEnabled(false);
            return;
        }
        getSave = false;
        // type is set before the picker opens, so onEditorChange treats playback during selection
        // as add mode.
        type = 1; // 添加模式
        if (soundsLayout == null) {
            MoreMusicActivity.startForResult(getContext(), srcMusicPath, musicPath, REQUEST_ADD_MUSIC);
        } else {
            if (musicFragment == null) {
                musicFragment = SoundSelectionFragment.newInstance(srcMusicPath, musicPath);
                musicFragment.setSelectionListener(new SoundSelectionFragment.SoundCallback() {
                    @Override
                    public void onSoundSelected(AudioMusicInfo info) {

                        soundsLayout.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        // The inline picker reuses the activity-result path by wrapping the chosen
                        // AudioMusicInfo in an Intent under the same extra key that
                        // onActivityResult reads.
                        intent.putExtra("musicinfo.....", info);
                        onActivityResult(REQUEST_ADD_MUSIC, Activity.RESULT_OK, intent);
                    }

                    @Override
                    public void onCancel() {
                        onLeftClick();
                    }
                });
            }

            // The picker replaces whatever fragment soundsLayout holds and is then made visible.
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(soundsLayout.getId(), musicFragment);
            fragmentTransaction.commit();
            soundsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化时间轴位置
     */
    private void initTimelineScale() {
        int wid = CoreUtils.getMetrics().widthPixels;
        // Passes half the screen width, together with the duration, to initThumbTimeline.
        initThumbTimeline(wid / 2, subline, totalDuration, previewSubtitleLine);
    }

    /**
     * 判断是否可以在指定时间点添加音贴
     *
     * @param time      当前时间点（毫秒）
     * @param toastable 是否显示 Toast 提示
     * @return 是否允许添加
     */
    private boolean canAddSoundAt(int time, boolean toastable) {
        // Example with headMs 0, trimMs 2000 and duration 60000: endMs = 60000-10-2000-0 = 57990
        // and minIntervalMs = min(2899, 500) = 500, so times above 57490 are rejected and 0..57490
        // is allowed.
        time = Math.max(0, time);

        int headMs = TimelineStore.getInstance().getMusicStartTime();//头间隔时间
        if (time < headMs) {
            if (toastable) {
                onToast(R.string.add_video_head_failed);
            }
            return false;
        }

        int trimMs = TimelineStore.getInstance().getMusicTrimTime();//尾间隔时间
        int endMs = player.getDuration() - 10 - trimMs - headMs;//最后添加时间
        if (time > endMs) {
            if (toastable) {
                onToast(R.string.add_video_end_failed);
            }
            return false;
        }
        // For short videos, the interval shrinks: with endMs 5990, 5990/20 = 299 ms is used
        // instead of 500.
        int minIntervalMs = Math.min(endMs / 20, 500);//最小间隔
        if (time > endMs - minIntervalMs + headMs) {
            if (toastable) {
                onToast(R.string.add_video_between_failed);
            }
            return false;
        }

        return true;
    }

    /**
     * 判断当前所有音效是否和初始状态一致
     */
    private boolean isSoundListUnchanged() {
        // The comparison is order-sensitive and covers four fields: id, start, end and mix factor;
        // trims and paths are not compared.
        if (soundList.size() != originalSoundList.size()) {
            return false;
        }
        int count = soundList.size();
        for (int i = 0; i < count; i++) {
            SoundInfo a = soundList.get(i), b = originalSoundList.get(i);
            if (a.getId() != b.getId() || a.getStart() != b.getStart() || a.getEnd() != b.getEnd()
                    || a.getMixFactor() != b.getMixFactor()) {
                return false;
            }
        }
        return true;
    }

    private boolean isInitialized = false;

    /**
     * 处理“添加/完成”按钮点击逻辑
     */
    private void handleAddButtonClick() {
        // Playback is paused first so onEditorChange cannot commit or extend a sound while the
        // button action runs.
        if (player != null && player.isPlaying()) {
            pausePlayback();
        }
        String label = btnAdd.getText().toString();
        if (label.equals(context.getString(R.string.add_sound))) {
            absAddSound();
        } else if (label.equals(context.getString(R.string.complete))) {
            commitEditingSound();
        }
    }

    /**
     * 退出音效编辑；未确认时恢复原始数据
     */
    private void endSoundEditing(boolean isSure) {
        // Cancel order: restore the store from the snapshot, pass removedSounds to setSoundEffects, then one
        // undo() per recorded operation.
        ischange = false;

        // Only a cancel restores anything; a confirmed exit keeps the store and history as they
        // are and skips straight to cleanup.
        if (!isSure) {
            // 恢复为原始音效列表
            TimelineStore.getInstance().setSoundInfos(originalSoundList);

            EditHistory.getInstance(getContext()).setSoundEffects(removedSounds);

            // 按操作次数重复处理记录
            if (clickN > 0) {
                // Each recorded delete, volume change or save added one to clickN, so this loop
                // steps history back the same number of times.
                for (int i = 0; i < clickN; i++) {
                    EditHistory.getInstance(getContext()).undo();
                }
            }
        }
        // Both paths clear the working lists and the pending edit, so a later session starts from
        // loadInitialSounds.
        soundList.clear();
        originalSoundList.clear();
        removedSounds.clear();
        editingSound = null;
        addLayout.setVisibility(View.GONE);

        if (subline != null) {//清理ThumNailLines服务

            subline.clearAll();
        }
        // After this, player callbacks no longer update this fragment's views.
        player.removeEditorListener(playerListener);

        // 保持播放器当前位置
        int pos = player.getCurrentPosition();
        // The current position is read first and sought again after controls are shown, so leaving
        // does not move playback.
        player.setControlsVisible(true);
        player.seekTo(pos);

        subline.deselect();
        // applyChanges runs on both the confirm path and the cancel path, after the store has been
        // updated or restored.
        player.applyChanges();
        // Called on every exit; onRightClick calls it again after a commit.
        EditHistory.getInstance(getContext()).setSuppressRecord(true);
        if (adHelper != null) {
            adHelper.onEditFinished();
        }
    }

    /**
     * 删除指定时间线音频
     *
     * @param hasRecord
     */
    private void deleteSound(boolean hasRecord) {
        // Deletes the selected sound if there is one, otherwise the sound under the playhead; with
        // no match, the list is left unchanged but the state below is still reset.
        pausePlayback();

        int startValue = player.getCurrentPosition();
        if (selectedSoundId != -1) {
            for (int i = 0; i < soundList.size(); i++) {
                if (soundList.get(i).getId() == selectedSoundId) {
                    // hasRecord decides whether the delete goes into EditHistory and counts toward
                    // clickN; the only caller in this class passes true.
                    if (hasRecord) {
                        EditHistory.getInstance(getContext()).removeSoundEffect(soundList.get(i));
                        clickN++;
                    }
                    // Only the first entry with the matching id is removed, from both soundList
                    // and the subline.
                    soundList.remove(i);
                    subline.removeSubInfo(selectedSoundId);
                    selectedSoundId = -1;
                    break;
                }
            }
        } else {
            SoundInfo info = TimeUtils.getCurrentInfo(soundList, startValue, -1);
            if (info != null) {
                for (int i = 0; i < soundList.size(); i++) {
                    if (soundList.get(i).getId() == info.getId()) {
                        if (hasRecord) {
                            EditHistory.getInstance(getContext()).removeSoundEffect(soundList.get(i));
                            clickN++;
                        }
                        soundList.remove(i);
                        subline.removeSubInfo(info.getId());
                        break;
                    }
                }

            }
        }
        type = 0;
        // The store is updated even when nothing was removed, keeping it equal to soundList.
        TimelineStore.getInstance().setSoundInfos(soundList);

        player.setControlsVisible(true);
        subline.setShowCurrentFalse();

        player.seekTo(startValue);

        resetAddState();
        refreshSoundCount();
        canTouch = false;
        // The adapter is refilled before the selection is recomputed for the kept position.
        soundAdapter.addAll(soundList, tvAdded, -1);
        updateCurrentSound(startValue);
        updateProgressDisplay(startValue);
    }

    /**
     * 重置添加按钮状态
     */
    private void resetAddState()   // 返回“添加”按钮状态
    {
        // The add label is restored along with tmpBar's visibility; onActionDown treats an
        // INVISIBLE tmpBar as a pending add and commits it.
        btnAdd.setText(R.string.add_sound);
        btnDel.setEnabled(false);
        btnDelVolumn.setEnabled(false);
        tmpBar.setVisibility(View.VISIBLE);
    }

    /**
     * 更新当前选择的音贴信息
     *
     * @param pos
     */
    private void updateCurrentSound(int pos) {
        // Passes the stored selection's index as a hint to the shared selection routine.
        updateSoundSelection(pos, findSoundIndex(selectedSoundId));
    }

    /**
     * 根据当前播放位置，同步时间线上音贴的选中状态
     *
     * @param time
     * @param index
     */
    private void updateSoundSelection(int time, int index) {
        // Skipped while canTouch is set, so an adapter click's choice is not overwritten during
        // the scroll that follows it.
        if (canTouch) {
            return;
        }
        // The add button is enabled only where isAddBlocked allows it, which checks only while the
        // label reads add_sound.
        btnAdd.setEnabled(!isAddBlocked(time));
        // Looks up the sound covering time, with the current selection's index as a hint; null
        // means no sound covers this time.
        SoundInfo currentInfo = TimeUtils.getCurrentInfo(soundList, time, index);
        if (currentInfo != null) {
            soundAdapter.setChecked(currentInfo);
            btnDelVolumn.setEnabled(true);
            btnDel.setEnabled(true);
            if (currentInfo.getId() != selectedSoundId) {
                subline.selectSubInfo(currentInfo.getId());
                subline.selectSubInfo(currentInfo.getId());
                selectedSoundId = currentInfo.getId();
            }
            setBtnEnable();
            isInitSound = false;
        } else {
            // With nothing under the playhead, the selection is cleared and volume and delete are
            // disabled until a sound is reached.
            selectedSoundId = -1;
            subline.setShowCurrentFalse();
            btnDelVolumn.setEnabled(false);
            btnDel.setEnabled(false);
            soundAdapter.clearChecked();
        }
    }

    /**
     * 滚动时间线位置
     *
     * @param value
     */
    private void scrollTimelineTo(int value) {
        // The second argument of scrollToX is true here, while the cancel path in onActivityResult
        // passes false.
        previewSubtitleLine.scrollToX(value, true);
    }

    /**
     * 启用音量和删除按钮
     */
    private void setBtnEnable() {
        btnDelVolumn.setEnabled(true);
        btnDel.setEnabled(true);
    }

    /**
     * 取消编辑按钮（弹出确认对话框）
     */
    private void handleCancelClick() {
        // The cancel button only closes the dialog; the confirm button rolls back the session
        // through endSoundEditing(false).
        DialogUtils.createAlertDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endSoundEditing(false);
                        dialog.dismiss();
                    }
                }, false, null).show();
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        TextView tvTitle = (TextView) $(R.id.tvTitle);
        tmpBar = $(R.id.tmpBar);
        tvTitle.setText(R.string.sound);
        ((ImageView) $(R.id.btnRight)).setImageResource(R.drawable.vepub_btn_bottom_sure_2);
        tvAdded = (TextView) $(R.id.tvAdded);

        recyclerView = (RecyclerView) $(R.id.recyclerView);
        // Horizontal list of the session's sounds; clicking one jumps to it.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());// 设置Item增加、移除动画
        soundAdapter = new SoundAdapter();

        soundAdapter.setOnItemClickListener(new ValueListener<SoundInfo>() {
            @Override
            public void onValueChanged(int position, SoundInfo value) {
                // Set before seeking so the scroll this click triggers does not re-select by
                // playhead position.
                canTouch = true;
                // 如果正在播放，先暂停
                if (player.isPlaying()) {
                    pausePlayback();
                }

                selectedSoundId = value.getId();
                player.seekTo(value.getStart());
                // The player and the timeline are moved separately to the sound's start, then the
                // item enters edit mode.
                scrollTimelineTo(timeToPixels(value.getStart()));

                updateProgressDisplay(value.getStart());
                beginEditSound(value);
                subline.selectSubInfo(selectedSoundId);
                subline.selectSubInfo(selectedSoundId);
            }
        });
        recyclerView.setAdapter(soundAdapter);

        btnAdd = (Button) $(R.id.btn_add_item);
        Drawable drawableTop = ContextCompat.getDrawable(context, R.drawable.vepub_ic_sound_effects);
        // setCompoundDrawables uses the drawable's bounds as they stand, so they must be set first
        // or the icon may not show.
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        btnAdd.setCompoundDrawables(null, drawableTop, null, null);
        btnEdit = (Button) $(R.id.btn_edit_item);
        // The separate edit and copy buttons are turned off; editing starts from list clicks and
        // thumb drags instead.
        btnEdit.setVisibility(View.GONE);
        btnDel = $(R.id.btn_del_item);
        $(R.id.btn_copy_item).setEnabled(false);
        llTime = (LinearLayout) $(R.id.llTime);
        tvAddProgress = (TextView) $(R.id.tvAddProgress);
        tvTotalDuration = (TextView) $(R.id.tv_total_duration);
        btnFastStart = (ImageView) $(R.id.btn_fast_start);
        btnFastEnd = (ImageView) $(R.id.btn_fast_end);
        btnDelVolumn = ((ExtButton) $(R.id.btn_del_volume));
        btnDelVolumn.setVisibility(View.VISIBLE);
        btnDelVolumn.setText(R.string.volume);

        addLayout = rootView.findViewById(R.id.add_layout);
        ivPlayerState = (ImageView) $(R.id.ivPlayerState);
        previewSubtitleLine = (TimelineHorizontalScrollView) $(R.id.priview_subtitle_line);
        previewSubtitleLine.setCanTouch(true);
        subline = (OSDThumbNailLines) $(R.id.subline_view);
        subline.setEnableRepeat(true);
        subline.setNeedOverall(true);
        subline.setEnableAnim(false);

        subline.setScrollView(previewSubtitleLine);
        subline.setSceneList(sceneProvider.getSceneList());

        // The listener's fields keep state across drag callbacks: the last start and end, the
        // previous start in seekTo2, whether a seek happened (index), and the dragged sound.
        subline.setSubtitleThumbNailListener(new ProgressCallback() {
            boolean isTouch = false;
            boolean index;
            int start, end, seekTo2;
            SoundInfo soundInfo;

            @Override
            public void onProgress(int id, int start, int end) {
                llTime.setVisibility(View.GONE);
                ischange = true;
                // 记录上一次的起点，用于判断拖动方向
                seekTo2 = this.start;
                index = false;
                if (player != null) {
                    player.pause();
                    // The player follows the grabbed edge: thumb 2 seeks to the new end, thumb 1
                    // to the new start; other values leave the position as it is.
                    if (subline.getPressedThumb() == 2) {
                        player.seekTo(end);
                    } else if (subline.getPressedThumb() == 1) {
                        player.seekTo(start);
                    }
                    index = true;
                }
                this.start = start;
                this.end = end;
                // The dragged sound is found by the subline id, to be widened and later given the
                // final bounds.
                int position = TimeUtils.getIndex(soundList, id);
                soundInfo = null;
                if (position >= 0) {
                    soundInfo = soundList.get(position);
                    // While isTouch is false, the sound is first set to span 0 to the full
                    // duration and synced; isTouch then becomes true.
                    if (soundInfo != null && id == soundInfo.getId() && !isTouch) {
                        soundInfo.setStart(0);
                        soundInfo.setEnd(player.getDuration());
                        soundInfo.syncMusicLine();
                        soundList.set(position, soundInfo);
                        isTouch = true;
                    }
                }
                // The drag direction comes from comparing with the previous start: moving 4000 to
                // 4200 shows the right arrow, 4200 to 4000 the left, and an equal value changes
                // neither.
                if (index) {
                    if (start > seekTo2) {
                        $(R.id.arrow_left).setVisibility(View.GONE);
                        $(R.id.arrow_right).setVisibility(View.VISIBLE);
                    } else if (start < seekTo2) {
                        $(R.id.arrow_left).setVisibility(View.VISIBLE);
                        $(R.id.arrow_right).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Releasing a thumb commits a pending edit, so saveEditedSound reads the subline's
                // final bounds for that sound.
                pausePlayback();
                canTouch = false;
                if (btnAdd.getText().toString().equals(context.getString(R.string.complete))) {
                    commitEditingSound();
                }
            }

            @Override
            public void onStart() {
                // If a seek happened during the drag, the player is re-aligned to the scroll
                // progress and both arrows are hidden.
                llTime.setVisibility(View.VISIBLE);
                if (index) {
                    player.seekTo(previewSubtitleLine.getProgress());
                    $(R.id.arrow_left).setVisibility(View.GONE);
                    $(R.id.arrow_right).setVisibility(View.GONE);
                }
                if (player != null) {
                    player.pause();
                }
                // The last recorded start and end are written onto the dragged sound before the
                // view is re-synced to the player position.
                if (soundInfo != null) {
                    soundInfo.setStart(start);
                    soundInfo.setEnd(end);
                    soundInfo.syncMusicLine();
                }
                player.setControlsVisible(true);
                seekToPosition(player.getCurrentPosition());
                updateCurrentSound(player.getCurrentPosition());
            }
        });

        tvTotalDuration.setText(TimeFormatUtils.formatTime(player.getDuration(), true, true));

        btnFastStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                }
                // Jumps to 50 ms rather than 0.
                scrollTimelineTo(timeToPixels(50));
                updateProgressDisplay(50);
            }
        });

        btnFastEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                }
                scrollTimelineTo(timeToPixels(totalDuration));
                // The timeline scrolls to the full duration while the label shows 50 ms less, e.g.
                // 59950 for a 60000 ms video.
                updateProgressDisplay(totalDuration - 50);
            }
        });
    }

    /**
     * 处理播放完成事件
     */
    private void onPlaybackComplete() {
        // 滚动到时间线末尾
        int pixels = (int) (subline.getThumbWidth());
        // Scrolling by the whole thumb width puts the timeline at its end when playback completes.
        scrollTimelineTo(pixels);
        updateProgressDisplay(totalDuration);
        ivPlayerState.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void seekToPosition(int time) {
        // Selection is updated first, then the scroll, then the label, subline and adapter
        // progress.
        updateCurrentSound(time);
        scrollTimelineTo(timeToPixels(time));
        updateProgressDisplay(time);
    }

    /**
     * 开始编辑选中的音效
     */
    private void beginEditSound(SoundInfo soundInfo) {
        // A null item is ignored and the mode is left unchanged.
        if (soundInfo == null) {
            return;
        }
        type = 2;
        // Edits go to a new SoundInfo built from the item; the list entry is replaced only when
        // saveEditedSound runs.
        editingSound = new SoundInfo(soundInfo);
        refreshSoundCount();
        showCompleteButton();
    }

    /**
     * 提交当前编辑的音效
     */
    private void commitEditingSound() {

        // Only add or edit mode saves; from mode 0 the call still resets the button, refreshes the
        // list and returns controls.
        if (type == 1 || type == 2) {
            saveEditedSound();
        }
        editingSound = null;

        resetAddState();
        refreshSoundCount();
        soundAdapter.addAll(soundList, tvAdded, -1);
        type = 0;
        player.setControlsVisible(true);
    }

    /**
     * 切换播放暂停
     */
    private void togglePlayPause() {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            int time = player.getCurrentPosition();
            // Within 300 ms of the end, play restarts from 0: at 29800 of 30000 the gap is 200, so
            // it seeks to 0 first.
            if (Math.abs(time - player.getDuration()) < 300) {
                player.seekTo(0);
            }
            player.start();
            setPlayIcon(R.drawable.vepub_edit_music_pause);
        }
    }

    private void openVolumeEditor() {
        ivPlayerState.setImageResource(R.drawable.vepub_edit_music_play);
        player.pause();
        // The target is the sound under the paused playhead, and mix holds the provider's factor
        // from before the dialog opened.
        final int startValue = player.getCurrentPosition();
        final SoundInfo soundObj = TimeUtils.getCurrentInfo(soundList, Math.max(0, startValue), -1);
        final int mix = mixFactorProvider.getFactor();
        if (soundObj != null) {
            if (audioVolumeFragment == null) {
                audioVolumeFragment = AudioVolumeFragment.newInstance();
            }
            // The index is taken now, and onSure writes the updated object back at that position.
            final int p = findSoundIndex(soundObj.getId());
            audioVolumeFragment.setCallback(new AudioVolumeFragment.VolumeChangeListener() {
                @Override
                public void onCancel() {
                    hideVolumeEditor();
                }

                @Override
                public void onSure() {
                    // The history entry stores the old and new provider factors, and each confirm
                    // adds one to clickN.
                    EditHistory.getInstance(getContext()).updateSoundEffect(soundObj, new int[]{mix, mixFactorProvider.getFactor()});
                    clickN++;
                    soundObj.setMixFactor(audioVolumeFragment.getMixFactor());
                    soundList.set(p, soundObj);
                    hideVolumeEditor();
                }
            });
            audioVolumeFragment.setSoundInfo(soundObj);

            $(R.id.audioVolumeParent).setVisibility(View.VISIBLE);
            changeFragment(R.id.audioVolumeParent, audioVolumeFragment);
            $(R.id.audioLayout).setVisibility(View.GONE);
        } else {
            // With no sound under the playhead, no volume panel is shown and the add state is
            // reset instead.
            resetAddState();
        }

    }

    private void pausePlayback() {
        // Used wherever playback must stop, so the play icon stays in step with the player.
        player.pause();
        setPlayIcon(R.drawable.vepub_edit_music_play);
    }

    /**
     * 保存编辑过的音频信息
     */
    private void saveEditedSound() {
        // Without a pending sound nothing is recorded and clickN is unchanged.
        if (editingSound == null) {
            return;
        }

        if (type == 1) {
            editingSound.setMixFactor(mixFactor);
        }
        // 获取时间线上的范围
        int[] arrayInt = subline.getSubInfoBounds(editingSound.getId());
        if (arrayInt != null) {
            int start = arrayInt[0];
            int end = arrayInt[1];
            int duration = end - start;
            int musicDuration = TimeUtils.s2ms(editingSound.getmMusic().getIntrinsicDuration());
            // The trim end is capped at the music length: if s2ms gives 10000 and trim start is
            // 2000, a 5000 span gives 7000, while a 9000 span exceeds 8000 and gives 10000.
            if (duration > musicDuration - editingSound.getTrmeStart()) {
                editingSound.setTrmeEnd(musicDuration);
            } else {
                editingSound.setTrmeEnd(editingSound.getTrmeStart() + duration);
            }
            editingSound.setStart(start);
            editingSound.setEnd(end);

            // 更新到列表
            for (int i = 0; i < soundList.size(); i++) {
                if (soundList.get(i).getId() == editingSound.getId()) {
                    soundList.set(i, editingSound);
                    break;
                }
            }
        }
        // The store is updated and the edit is added to history even when the subline had no
        // bounds for the id, so one commit counts one operation.
        TimelineStore.getInstance().setSoundInfos(soundList);
        EditHistory.getInstance(getContext()).addSoundEffect(editingSound);
        clickN++;

    }

    @Override
    public void onLeftClick() {
        //  判断是否显示选择音乐界面
        if (soundsLayout != null && soundsLayout.getVisibility() == View.VISIBLE) {
            soundsLayout.setVisibility(View.GONE);
            if (isInitialized && !ischange && isSoundListUnchanged()) {
                endSoundEditing(false);
            }
            return;
        }
        // Unsaved drags or a list that differs from the snapshot lead to a confirmation dialog;
        // otherwise the session ends without asking.
        if (ischange || !isSoundListUnchanged()) {
            handleCancelClick();
        } else {
            endSoundEditing(false);
        }
    }

    @Override
    public void onRightClick() {
        // While an add or edit is pending, confirm only commits it and the session stays open; a
        // second confirm then ends it with changes kept.
        if (type == 2 || type == 1) {
            if (player != null && player.isPlaying()) {
                pausePlayback();
            }
            commitEditingSound();
        } else {
            endSoundEditing(true);
        }
        EditHistory.getInstance(getContext()).setSuppressRecord(true);
        if (adHelper != null) {
            adHelper.onEditFinished();
        }
    }

    /**
     * Notified through onEditFinished when editing finishes, if set.
     */
    private EditPanelListener adHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_MUSIC) {
            if (resultCode == Activity.RESULT_OK) {
                // The same extra key is written by the inline picker path in absAddSound.
                AudioMusicInfo selMusicInfo = data.getParcelableExtra("musicinfo.....");
                String name = selMusicInfo.getName();
                int start = player.getCurrentPosition();
                int headMs = TimelineStore.getInstance().getMusicStartTime();//头间隔时间
                int trimMs = TimelineStore.getInstance().getMusicTrimTime();//尾间隔时间
                // Example: totalDuration 60000, headMs 1000 and trimMs 2000 give length 57000 and
                // minIntervalMs 500, so a start past 57500 is moved to 0.
                int length = totalDuration - headMs - trimMs;

                int minIntervalMs = Math.min(length / 20, 500);//最小间隔
                if (start > headMs + length - minIntervalMs) {
                    start = 0;
                }

                editingSound = new SoundInfo();
                editingSound.setName(name);
                editingSound.setStart(start);
                // The end keeps the selected clip's length: start 3000, picked end 8000 and trim
                // start 2000 give end 9000.
                editingSound.setEnd(start + selMusicInfo.getEnd() - selMusicInfo.getTrimStart());
                editingSound.setTrmeStart(selMusicInfo.getTrimStart());
                editingSound.setTrmeEnd(selMusicInfo.getTrimEnd());
                editingSound.setId(TimeUtils.generateId());
                editingSound.setPath(selMusicInfo.getPath());
                editingSound.setMixFactor(mixFactor);

                // The subline item and the list entry share the generated id, which later lookups
                // and saves match on.
                subline.addSubInfo(editingSound.getStart(), editingSound.getEnd(), "", editingSound.getId());
                soundList.add(editingSound);
                soundAdapter.addAll(soundList, tvAdded, -1);
                TimelineStore.getInstance().setSoundInfos(soundList);
                refreshSoundCount();
                // Setting type 1 and then committing at once sends the new sound through
                // saveEditedSound, which records it and increments clickN.
                type = 1;
                tmpBar.setVisibility(View.INVISIBLE);
                commitEditingSound();
                player.seekTo(start);
                seekToPosition(start);
            } else {
                // 手动取消当前操作
                if (isInitialized && !ischange && isSoundListUnchanged()) {
                    // A cancelled pick ends the session only when the flag and comparison
                    // conditions show nothing changed; otherwise add mode is dropped and the view
                    // is kept.
                    player.setControlsVisible(true);
                    endSoundEditing(false);
                } else {
                    player.setControlsVisible(true);
                    if (addLayout.getVisibility() == View.GONE) {
                        // Posting delays the scroll back to startValue2 until after the current UI
                        // work.
                        previewSubtitleLine.post(new Runnable() {
                            @Override
                            public void run() {
                                previewSubtitleLine.scrollToX(timeToPixels(startValue2), false);
                            }
                        });

                    }
                    type = 0;
                }
            }
            // Runs after both the OK and the cancel branch for this request code.
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host context is cast to EditorHost and ConfigProvider, and the activity to
        // SceneProvider; a host missing either interface throws ClassCastException here.
        player = (EditorHost) context;
        sceneProvider = (SceneProvider) getActivity();
        mixFactorProvider = ((ConfigProvider) context).getMixFactorProvider();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_item) {
            // btnAdd's label decides between starting an add and committing an edit.
            handleAddButtonClick();
        } else if (id == R.id.btn_del_volume) {
            openVolumeEditor();
        } else if (id == R.id.btn_del_item) {
            deleteSound(true);
        } else if (id == R.id.ivPlayerState) {
            togglePlayPause();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "SoundFragment";
        pageName = getString(R.string.sound);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initView must run before loadInitialSounds, which uses btnAdd, subline and soundAdapter.
        rootView = inflater.inflate(R.layout.vepub_fragment_sound_layout, container, false);
        initView();
        loadInitialSounds();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click handlers for btnAdd, btnDelVolumn, btnDel and ivPlayerState are attached only
        // after the views exist and the sounds have loaded.
        btnAdd.setOnClickListener(this);
        btnDelVolumn.setOnClickListener(this);
        btnDel.setOnClickListener(this);
        ivPlayerState.setOnClickListener(this);
        previewSubtitleLine.addScrollListener(scrollListener);
        previewSubtitleLine.setViewTouchListener(new TimelineTouchListener() {
            @Override
            public void onActionDown() {
                // 点击暂停播放
                canTouch = false;
                pausePlayback();
                int time = previewSubtitleLine.getProgress();
                player.seekTo(time);
                updateProgressDisplay(time);
                // A touch while a new sound is pending, shown by tmpBar being INVISIBLE, commits
                // it before the selection is recomputed.
                if (tmpBar.getVisibility() == View.INVISIBLE) {
                    commitEditingSound();
                }
                updateCurrentSound(time);
                getSave = false;
            }

            @Override
            public void onActionMove() {
                int time = previewSubtitleLine.getProgress();
                player.seekTo(time);
                updateProgressDisplay(time);
                updateCurrentSound(time);
            }

            @Override
            public void onActionUp() {
                // On release, the drag is ended and the view syncs to the final progress without
                // seeking the player again.
                previewSubtitleLine.endDrag();
                int time = previewSubtitleLine.getProgress();
                updateProgressDisplay(time);
                updateCurrentSound(time);
            }

        });
        isInitialized = false;
        // The starting scroll offset and label come from startValue2 before the posted refresh
        // builds the snapshot.
        previewSubtitleLine.setPreScrollX(timeToPixels(startValue2));
        updateProgressDisplay(startValue2);
        $(R.id.llPlay).setVisibility(View.GONE);
        previewSubtitleLine.post(adapterRefreshHandle);
    }

    /**
     * 设置播放按钮图标状态
     *
     * @param id 图标资源 ID
     */
    public void setPlayIcon(@DrawableRes int id) {
        // The icon changes only while isRunning is true and the view exists, so calls after
        // teardown do nothing.
        if (isRunning && ivPlayerState != null) {
            ivPlayerState.setImageResource(id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subline != null) {//清理ThumNailLines服务
            // The subline's resources are released with the argument true.
            subline.releaseResources(true);
        }
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        // The scroll and touch listeners are detached before the view is torn down, so they no
        // longer reach this fragment's views.
        previewSubtitleLine.removeScrollListener(scrollListener);
        previewSubtitleLine.setViewTouchListener(null);
        super.onDestroyView();
    }

}
