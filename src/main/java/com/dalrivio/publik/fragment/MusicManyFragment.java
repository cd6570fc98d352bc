/*
 * Runs a background-music editor over the video timeline: the user places several music clips,
 * drags or trims them on a thumbnail track, changes a clip's volume, deletes clips, then keeps or
 * discards the whole session. When the view is created, the clips come from the EditHistory
 * singleton and a task posted to the timeline takes snapshots for change detection and rollback.
 * New clips arrive through onActivityResult with request code 1002 from either music picker. They
 * are pushed to TimelineStore and EditHistory, and each recorded history entry is counted so that
 * a discard can undo it. Timeline scrolling, touches, player callbacks and track drags all feed
 * one playback position into updateTimeDisplay and updateSelection, and these share the
 * pendingAction, selectedId and scrubbing flags.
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
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tradplus.ads.EditHistory;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.R;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.adapter.SoundAdapter;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.publik.model.CloudAuthorizationInfo;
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
 * 背景音乐
 */
public class MusicManyFragment extends RBaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private SoundAdapter soundAdapter;
    private Button addItemButton;
    private View delItemButton;
    private LinearLayout timeLayout;
    private EditorHost player;
    private View addLayout;
    private TextView totalDurationText, addProgressText, addedText;
    private ImageView fastStartButton, fastEndButton, playerStateIcon;
    protected SceneProvider sceneListProvider;
    private MixFactorProvider volumeConfig;
    private OSDThumbNailLines thumbNailLines;
    private boolean firstLoad = true;
    /**
     * Working list of clips on the track, in the order given by EditHistory plus any added ones;
     * track drags change these objects in place.
     */
    private ArrayList<SoundInfo> sounds = new ArrayList<>();

    /**
     * Copies of the clips taken by refreshTask; hasNoChanges compares against them and a full
     * reset writes them back to TimelineStore.
     */
    private ArrayList<SoundInfo> originalSounds = new ArrayList<>();
    /**
     * EditHistory's sound list as it was when refreshTask ran, written back to EditHistory when
     * the session is discarded.
     */
    private ArrayList<SoundInfo> savedSounds = new ArrayList<>();
    /**
     * Set once refreshTask has run and cleared by resetEditing and the destroy callbacks;
     * onEditorDone reads it.
     */
    private boolean loaded = false;
    private TimelineHorizontalScrollView timeline;
    /**
     * Set by any drag on the track; onLeftClick and the cancelled-picker path treat it as an
     * unsaved change even if the values came back to the snapshot.
     */
    private boolean edited = false;
    /**
     * 0 means nothing pending, 1 is set when a picker is opened or a picked clip is placed, 2 is
     * set when a clip is chosen from the list; finishAddingMusic and onRightClick apply the edit
     * only for 1 or 2.
     */
    private int pendingAction = 0;
    private Context context;
    /**
     * Set by initPlayback and cleared as soon as the user scrolls, touches the timeline or a
     * picker returns; openNetworkMusic reads it to decide whether a position of 0 should be
     * replaced by playPosition.
     */
    private boolean resumeOnReturn = false;
    /**
     * Cleared in onViewCreated; while true, animated scroll events in seekListener never seek the
     * player.
     */
    private boolean idle = true;
    /**
     * Divisor in timeToPixel, so it starts at a non-zero value and is replaced by the player's
     * duration in initPlayback.
     */
    private int duration = 1000;
    /**
     * Mix factor given to every newly picked clip and written onto the selected clip when an edit
     * is applied.
     */
    private int mixFactor = 50;
    /**
     * Number of EditHistory entries recorded in this session (adds, deletes and volume confirms);
     * a full reset calls undo() this many times.
     */
    private int deleteCount = 0;
    private ExtButton delVolumeButton;
    private Button addLocalButton;
    private AudioVolumeFragment audioVolumeFragment;
    private CloudAuthorizationInfo cloudAuth = null;
    private String musicSource;
    private String musicPath;
    private SoundInfo selectedSound;
    private boolean autoPlay;
    private EditPanelListener adHelper;

    /**
     * Player position read when editing starts or ends; used for the initial scroll and selection.
     */
    private int playPosition = 0;
    private int pendingPosition;
    private boolean autoExit = false;
    /**
     * While true, updateSelectionAt does nothing, so the clip chosen from the list is not replaced
     * by whatever clip lies under the playhead while the timeline scrolls to it.
     */
    private boolean scrubbing = false;
    /**
     * Id of the highlighted clip, or -1 when none is highlighted.
     */
    private int selectedId = -1;

    private void enableEditButtons() {
        delItemButton.setEnabled(true);
        delVolumeButton.setEnabled(true);
    }

    private void hideVolumeEditor() {
        // Brings back the main audio controls and removes the volume panel; the caller also drops
        // its reference so the next open builds a new panel and listener.
        $(R.id.audioLayout).setVisibility(View.VISIBLE);
        removeFragment(audioVolumeFragment);
        $(R.id.audioVolumeParent).setVisibility(View.GONE);
    }

    private int getSoundIndexAt(int time) {
        // TimeUtils.getIndex is given whatever value is passed in; updateSelection passes
        // selectedId here, and onProgress calls getIndex with a clip id as well.
        return TimeUtils.getIndex(sounds, time);
    }

    private int timeToPixel(long time) {
        // Maps a timeline time to a scroll offset in proportion to the track width; with a width
        // of 3000 and a duration of 60000, time 20000 maps to pixel 1000.
        return (int) (time * (thumbNailLines.getThumbWidth() / duration));
    }

    private void initPlayback() {
        // Captures the player state once the views exist, then registers playerListener so that
        // playback progress drives the track and the time label.
        playPosition = player.getCurrentPosition();
        duration = player.getDuration();
        addLayout.setVisibility(View.VISIBLE);
        centerTimeline();
        setPlayerIcon(R.drawable.vepub_edit_music_play);
        player.addEditorListener(playerListener);
        player.setControlsVisible(true);
        player.seekTo(playPosition);
        resumeOnReturn = true;
        thumbNailLines.setCantouch(true);
        thumbNailLines.setMoveItem(true);
        // Fills the clip list with the current sounds; -1 is passed as the last argument in every
        // call in this class.
        soundAdapter.setData(sounds, addedText, -1);
    }

    private boolean isAddBlocked(int position) {
        // Adding is blocked only while the button still offers network music and the position
        // fails isPositionValid; in the "complete" state the buttons stay enabled, and no toast is
        // shown here.
        return getString(R.string.add_item_network_music).equals(addItemButton.getText().toString())
                && !isPositionValid(position, false);
    }

    private boolean isPositionValid(int position, boolean toast) {
        // A negative position is treated as 0 before any check.
        int start = Math.max(0, position);
        int introStart = TimelineStore.getInstance().getMusicStartTime();
        if (start < introStart) {
            if (toast)
                onToast(R.string.add_video_head_failed);
            return false;
        }
        int outro = TimelineStore.getInstance().getMusicTrimTime();
        // Usable span between the intro start and the outro trim, less a 10-unit guard; with
        // duration 60000, intro 2000 and outro 3000 it is 54990, so starts from 2000 up to 56990
        // pass the first two checks.
        int maxIntroEnd = player.getDuration() - 10 - outro - introStart;
        if (start > introStart + maxIntroEnd) {
            if (toast)
                onToast(R.string.add_video_end_failed);
            return false;
        }
        int maxMiddleEnd = introStart + maxIntroEnd;
        // The last stretch of the span is also refused: one twentieth of the span, capped at 500.
        // In the example above the margin is 500, so the valid starts are 2000 to 56490, and 56491
        // to 56990 get the "between" toast.
        int margin = Math.min(maxIntroEnd / 20, 500);
        if (start > (maxMiddleEnd - margin)) {
            if (toast)
                onToast(R.string.add_video_between_failed);
            return false;
        }
        return true;
    }

    /**
     * Order matters. The same sounds in a different order count as a change, and so does any pair
     * whose id, range or volume differ.
     */
    private boolean hasNoChanges() {
        // Different lengths always count as a change; two empty lists count as unchanged.
        if (sounds.size() != originalSounds.size())
            return false;

        int count = sounds.size();
        for (int i = 0; i < count; i++) {
            SoundInfo a = sounds.get(i), b = originalSounds.get(i);
            if (a.getId() != b.getId() || a.getStart() != b.getStart() || a.getEnd() != b.getEnd()
                    || a.getMixFactor() != b.getMixFactor())
                return false;
        }
        return true;
    }

    private void onAddItemClick() {
        if (player != null && player.isPlaying()) {
            pausePlayback();
        }
        // The button's label acts as its mode: the network-music label opens the picker, the
        // "complete" label finishes the pending edit, and any other label does nothing.
        String label = addItemButton.getText().toString();
        if (label.equals(context.getString(R.string.add_item_network_music))) {
            openNetworkMusic();
        } else if (label.equals(context.getString(R.string.complete))) {
            finishAddingMusic();
        }
    }

    private void resetEditing(boolean quick) {
        edited = false;
        // A quick reset keeps the edits, so TimelineStore and EditHistory stay as they are. A full
        // reset writes back both snapshots and then undoes every entry counted in deleteCount.
        if (!quick) {
            TimelineStore.getInstance().setSecondarySoundInfos(originalSounds);
            EditHistory.getInstance(getContext()).setSounds(savedSounds);

            if (deleteCount > 0) {
                for (int i = 0; i < deleteCount; i++) {
                    EditHistory.getInstance(getContext()).undo();
                }
            }
        }
        // The lists are cleared only after the snapshots have been handed to TimelineStore and
        // EditHistory above.
        sounds.clear();
        originalSounds.clear();
        savedSounds.clear();
        selectedSound = null;
        addLayout.setVisibility(View.GONE);
        if (null != thumbNailLines)
            thumbNailLines.clearAll();
        playPosition = player.getCurrentPosition();
        // The listener is removed before the seek, so progress callbacks from that seek no longer
        // reach this fragment's cleared state.
        player.removeEditorListener(playerListener);
        player.setControlsVisible(true);
        player.seekTo(playPosition);
        thumbNailLines.deselect();
        player.applyChanges();
        loaded = false;
        // Stops EditHistory from recording once editing ends; onRightClick sets the same flag
        // after a confirm.
        EditHistory.getInstance(getContext()).setSuppressRecord(true);
        if (adHelper != null)
            adHelper.onEditFinished();
    }

    private void deleteSound(boolean record) {
        pausePlayback();
        int index;
        int pos = player.getCurrentPosition();
        // A clip picked from the list or the track is removed by its id. With no selection, the
        // clip under the playhead is removed; if there is none, the list is left unchanged.
        if (selectedId != -1) {
            for (index = 0; index < sounds.size(); index++) {
                if (sounds.get(index).getId() == selectedId) {
                    // Each recorded removal adds one history entry and one to deleteCount, so a
                    // later full reset can undo it.
                    if (record) {
                        EditHistory.getInstance(getContext()).removeSound(sounds.get(index));
                        deleteCount++;
                    }
                    sounds.remove(index);
                    thumbNailLines.removeSubInfo(selectedId);
                    selectedId = -1;
                    break;
                }
            }
        } else {
            SoundInfo sound = TimeUtils.getSoundAt(sounds, pos, -1);
            if (sound != null) {
                for (index = 0; index < sounds.size(); index++) {
                    if (sounds.get(index).getId() == sound.getId()) {
                        if (record) {
                            EditHistory.getInstance(getContext()).removeSound(sounds.get(index));
                            deleteCount++;
                        }
                        sounds.remove(index);
                        thumbNailLines.removeSubInfo(sound.getId());
                        break;
                    }
                }
            }
        }
        pendingAction = 0;
        // The shorter list is pushed to TimelineStore before the seek, so playback reflects the
        // deletion.
        TimelineStore.getInstance().setSecondarySoundInfos(sounds);
        player.setControlsVisible(true);
        thumbNailLines.setShowCurrentFalse();
        player.seekTo(pos);
        resetAddButton();
        // scrubbing is cleared before updateSelection, or updateSelectionAt would return early and
        // the buttons and highlight would stay stale.
        scrubbing = false;
        soundAdapter.setData(sounds, addedText, -1);
        updateSelection(pos);
        updateTimeDisplay(pos);
    }

    private void selectSound(SoundInfo info) {
        if (info != null) {
            pendingAction = 2;
            // Works on a copy, so the list entry is unchanged until applySoundEdit writes the copy
            // back by id.
            selectedSound = new SoundInfo(info);
            enableEditButtons();
        }
    }

    private void centerTimeline() {
        // Half the screen width is passed with the duration to initThumbLines to lay out the
        // track.
        int width = CoreUtils.getMetrics().widthPixels / 2;
        initThumbLines(width, thumbNailLines, duration, timeline);
    }

    private void openLocalMusic() {
        // Uses the same request code, 1002, as the network picker, so both results go through the
        // same branch of onActivityResult.
        MoreMusicActivity.startLocalMusic(getActivity(), true, 1002);
    }

    private void finishAddingMusic() {
        delItemButton.setEnabled(true);
        delVolumeButton.setEnabled(true);
        // The edit is applied only while an add (1) or a selection (2) is pending; otherwise the
        // method only resets the UI.
        if (pendingAction == 1 || pendingAction == 2) {
            applySoundEdit();
        }
        selectedSound = null;
        // resetAddButton disables both delete buttons again after they were enabled above;
        // updateSelection enables them later when a clip lies under the playhead.
        resetAddButton();
        soundAdapter.setData(sounds, addedText, -1);
        pendingAction = 0;
        player.setControlsVisible(true);
    }

    private void resetPlayState() {
        // Scrolls to the end of the track and shows the full duration, which is how onEditorReady
        // leaves the view.
        int scrollX = (int) thumbNailLines.getThumbWidth();
        scrollTimelineTo(scrollX);
        updateTimeDisplay(duration);
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
    }

    private void initView() {
        titleView = $(R.id.tvTitle);
        $(R.id.btn_edit_item).setVisibility(View.GONE);
        delVolumeButton = $(R.id.btn_del_volume);
        delVolumeButton.setOnClickListener(this);
        delVolumeButton.setVisibility(View.VISIBLE);
        ((ImageView) $(R.id.btnRight)).setImageResource(R.drawable.vepub_btn_bottom_sure_2);
        addedText = $(R.id.tvAdded);
        recyclerView = $(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        soundAdapter = new SoundAdapter();
        soundAdapter.setOnItemClickListener(new ValueListener<SoundInfo>() {

            @Override
            public void onValueChanged(int position, SoundInfo value) {
                // Set before the seek and scroll, so the selection does not jump to another clip
                // that overlaps this start time.
                scrubbing = true;
                if (player.isPlaying()) {
                    pausePlayback();
                }
                selectedId = value.getId();
                player.seekTo(value.getStart());
                // The timeline scrolls to the clip's start, so the playhead lands on the chosen
                // clip.
                int x = timeToPixel(value.getStart());
                scrollTimelineTo(x);
                updateTimeDisplay(value.getStart());
                selectSound(value);
                thumbNailLines.selectSubInfo(selectedId);
                thumbNailLines.selectSubInfo(selectedId);
            }
        });
        recyclerView.setAdapter(soundAdapter);
        addItemButton = $(R.id.btn_add_item);
        addItemButton.setText(context.getString(R.string.add_item_network_music));
        addLocalButton = $(R.id.btn_add_local_music);
        addLocalButton.setVisibility(View.VISIBLE);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.vepub_ic_music);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addItemButton.setCompoundDrawables(null, drawable, null, null);
        // Local music icon is sized like the network music icon
        Drawable localDrawable = ContextCompat.getDrawable(context, R.drawable.vepub_ic_local_music);
        localDrawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        addLocalButton.setCompoundDrawables(null, localDrawable, null, null);
        delItemButton = $(R.id.btn_del_item);
        timeLayout = $(R.id.llTime);
        addProgressText = $(R.id.tvAddProgress);
        fastStartButton = $(R.id.btn_fast_start);
        fastEndButton = (ImageView) $(R.id.btn_fast_end);
        totalDurationText = $(R.id.tv_total_duration);
        addLayout = $(R.id.add_layout);
        playerStateIcon = $(R.id.ivPlayerState);
        timeline = $(R.id.priview_subtitle_line);
        timeline.setEditMode(true);
        thumbNailLines = $(R.id.subline_view);
        thumbNailLines.setEnableRepeat(true);
        thumbNailLines.setScrollView(timeline);
        thumbNailLines.setNeedOverall(true);
        thumbNailLines.setEnableAnim(false);
        thumbNailLines.setSceneList(sceneListProvider.getSceneList());
        thumbNailLines.setSubtitleThumbNailListener(new ProgressCallback() {
            // Drag state kept between callbacks: the clip being dragged, its latest start and end,
            // the previous start for the direction arrows, and which edge is being trimmed.
            SoundInfo sound;
            int startTime, previous, endTime;
            boolean moved, trimStart = false, trimEnd = false;

            @Override
            public void onProgress(int id, int start, int end) {
                if (null == player)
                    return;

                player.pause();
                // Looks up the dragged clip by id; the lookup result is used to index sounds, so
                // the id must still be in the list.
                int index = TimeUtils.getIndex(sounds, id);
                timeLayout.setVisibility(View.GONE);
                // Dragging changes the SoundInfo objects in place, and originalSounds holds copies
                // of them. This flag also records a drag for onLeftClick.
                edited = true;
                previous = startTime;
                moved = false;
                sound = sounds.get(index);
                startTime = start;
                endTime = end;
                int pos = timeline.getProgress();
                // Thumb 2 drags the end edge and thumb 1 drags the start edge; any other value
                // moves the clip without clamping.
                if (thumbNailLines.getPressedThumb() == 2) {
                    trimEnd = true;
                    // Keep the end within the untrimmed rest of the music
                    if (end - sound.getEnd() > sound.getDuration() - sound.getTrmeEnd()) {
                        endTime = sound.getDuration() - sound.getTrmeEnd() + sound.getEnd();
                        thumbNailLines.setCanFastMove(false);
                        thumbNailLines.updateSubInfo(sound.getId(), sound.getStart(), endTime);
                    } else {
                        thumbNailLines.setCanFastMove(true);
                    }
                    player.seekTo(pos);
                } else if (thumbNailLines.getPressedThumb() == 1) {
                    trimStart = true;
                    // Keep the start from going before the beginning of the music
                    if (start - sound.getStart() + sound.getTrmeStart() < 0) {
                        startTime = -sound.getTrmeStart() + sound.getStart();
                        thumbNailLines.setCanFastMove(false);
                        thumbNailLines.updateSubInfo(sound.getId(), startTime, sound.getEnd());
                    } else {
                        thumbNailLines.setCanFastMove(true);
                    }
                    player.seekTo(start);
                }

                moved = true;
                // previous holds the start from the last callback, so the arrow shows the
                // direction of the latest step; an equal start leaves the arrows as they were.
                if (start > previous) {
                    $(R.id.arrow_left).setVisibility(View.GONE);
                    $(R.id.arrow_right).setVisibility(View.VISIBLE);
                } else if (start < previous) {
                    $(R.id.arrow_left).setVisibility(View.VISIBLE);
                    $(R.id.arrow_right).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                pausePlayback();
                scrubbing = false;
                // A drag ending while the button reads "complete" finishes the pending add.
                if (addItemButton.getText().toString().equals(context.getString(R.string.complete))) {
                    finishAddingMusic();
                }
            }

            @Override
            public void onStart() {
                timeLayout.setVisibility(View.VISIBLE);
                // Commits the last values recorded by onProgress into the dragged clip and
                // refreshes position and selection.
                if (moved) {
                    player.seekTo(timeline.getProgress());
                    $(R.id.arrow_left).setVisibility(View.GONE);
                    $(R.id.arrow_right).setVisibility(View.GONE);
                }

                if (player != null) {
                    player.pause();
                }
                if (sound != null) {
                    if (trimStart) {
                        // The trim end is kept and the trim start is derived from the new length;
                        // with trim end 20000 and range 5000 to 15000, the trim start becomes
                        // 10000. The start case runs first when both flags are set.
                        sound.setTrmeStart(sound.getTrmeEnd() - endTime + startTime);
                        trimStart = false;
                    }
                    if (trimEnd) {
                        // Here the trim start is kept and the trim end becomes the trim start plus
                        // the new length.
                        sound.setTrmeEnd(endTime - startTime + sound.getTrmeStart());
                        trimEnd = false;
                    }
                    sound.setStart(startTime);
                    sound.setEnd(endTime);
                    // The edited SoundInfo lives in sounds, so the drag changes the clip directly;
                    // no history entry is recorded for a drag.
                    sound.syncMusicLine();
                }

                int pos = player.getCurrentPosition();
                player.setControlsVisible(true);

                updateAllPositions(pos);
                updateSelection(pos);
            }
        });
        totalDurationText.setText(TimeFormatUtils.formatTime(player.getDuration(), true, true));
        fastStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isPlaying())
                    player.pause();
                // Jumps to time 50 instead of 0, and the end button shows duration minus 50.
                int x = timeToPixel(50);
                scrollTimelineTo(x);
                updateTimeDisplay(50);
            }
        });
        fastEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player.isPlaying())
                    player.pause();
                int x = timeToPixel(duration);
                scrollTimelineTo(x);
                updateTimeDisplay(duration - 50);
            }
        });
        $(R.id.llPlay).setVisibility(View.GONE);
    }

    private void updateAllPositions(int time) {
        // Updates the selection first, then scrolls and refreshes the labels; playback progress
        // and drag commits both come through here.
        updateSelection(time);
        scrollTimelineTo(timeToPixel(time));
        updateTimeDisplay(time);
    }

    private void updateSelection(int time) {
        int hintIndex = getSoundIndexAt(selectedId);
        updateSelectionAt(time, hintIndex);
    }

    private void updateSelectionAt(int time, int hintIndex) {
        if (scrubbing)
            return;

        // Both add buttons follow the same rule for the playhead position.
        addItemButton.setEnabled(!isAddBlocked(time));
        addLocalButton.setEnabled(!isAddBlocked(time));

        // Finds the clip under time, starting the search from the hint index; when clips overlap,
        // the clip found becomes the selected one.
        SoundInfo current = TimeUtils.getSoundAt(sounds, time, hintIndex);
        if (current != null) {
            soundAdapter.setCurrent(current);
            // The highlight and the list's check state change only when a different clip comes
            // under the playhead, so a steady playhead does not keep clearing them.
            if (current.getId() != selectedId) {
                thumbNailLines.selectSubInfo(current.getId());
                thumbNailLines.selectSubInfo(current.getId());
                selectedId = current.getId();
                soundAdapter.clearChecked();
            }
            delVolumeButton.setEnabled(true);
            delItemButton.setEnabled(true);
        } else {
            // With no clip under the playhead there is nothing to delete or adjust, so both
            // buttons are disabled and the selection is dropped.
            delVolumeButton.setEnabled(false);
            delItemButton.setEnabled(false);
            thumbNailLines.setShowCurrentFalse();
            selectedId = -1;
            soundAdapter.clearChecked();
        }
    }

    private void scrollTimelineTo(int x) {
        timeline.scrollToX(x, true);
    }

    private void confirmDiscard() {
        DialogUtils.createAlertDialog(context, context.getString(R.string.dialog_tips), context.getString(
                R.string.cancel_all_changed), context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                },
                context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming discards the session: snapshots are restored and every
                        // counted history entry is undone. Cancelling only closes the dialog.
                        resetEditing(false);
                        dialogInterface.dismiss();
                    }
                }, false, null).show();
    }

    private void openNetworkMusic() {
        delItemButton.setEnabled(false);
        delVolumeButton.setEnabled(false);
        // The position is saved before the picker opens; onActivityResult reads the player
        // position again when it returns.
        pendingPosition = player.getCurrentPosition();
        // A reading of 0 while resumeOnReturn is still set falls back to the position captured by
        // initPlayback.
        if (pendingPosition == 0 && resumeOnReturn) {
            pendingPosition = playPosition;
        }

        // An invalid position shows a toast and the picker is not opened; the delete buttons stay
        // disabled.
        if (!isPositionValid(pendingPosition, true)) {
            addLayout.setVisibility(View.VISIBLE);
            return;
        }

        resumeOnReturn = false;
        pendingAction = 1;
        MoreMusicActivity.startMoreMusic(getActivity(), autoPlay, musicPath, musicSource,
                cloudAuth, 1002);
    }

    private void togglePlayback() {
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            // Starting within 300 of the end rewinds to 0 first; with duration 60000 and position
            // 59800 playback restarts from the beginning.
            if (Math.abs(player.getCurrentPosition() - player.getDuration()) < 300) {
                player.seekTo(0);
            }
            player.start();
            setPlayerIcon(R.drawable.vepub_edit_music_pause);
        }
    }

    private void showVolumeEditor() {
        playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
        int pos = player.getCurrentPosition();
        // Only the clip under the playhead can be adjusted; with no clip there, the method only
        // resets the icon.
        final SoundInfo sound = TimeUtils.getSoundAt(sounds, Math.max(0, pos), -1);
        // The factor before editing is captured, so onSure can record a before and after pair for
        // undo.
        final int preMixFactor = volumeConfig.getFactor();
        if (sound != null) {
            player.pause();
            // The listener is built only with a new panel; both callbacks drop the panel, so each
            // open binds its listener to the clip found at that time.
            if (audioVolumeFragment == null) {
                audioVolumeFragment = AudioVolumeFragment.newInstance();
                audioVolumeFragment.setListener(new AudioVolumeFragment.VolumeChangeListener() {
                    @Override
                    public void onCancel() {
                        hideVolumeEditor();
                        audioVolumeFragment = null;
                    }

                    @Override
                    public void onSure() {
                        EditHistory.getInstance(getContext()).updateSound(sound,
                                new int[]{preMixFactor, ((ConfigProvider) context).getMixFactorProvider().getFactor()});
                        // A volume confirm counts as one history entry, so a full reset undoes it
                        // along with adds and deletes.
                        deleteCount++;
                        hideVolumeEditor();
                        audioVolumeFragment = null;
                    }
                });
            }
            audioVolumeFragment.setSoundInfo(sound);
            $(R.id.audioVolumeParent).setVisibility(View.VISIBLE);
            changeFragment(R.id.audioVolumeParent, audioVolumeFragment);
            $(R.id.audioLayout).setVisibility(View.GONE);
        }
    }

    private void pausePlayback() {
        player.pause();
        showPlayIcon();
    }

    private void resetAddButton() {
        addItemButton.setText(context.getString(R.string.add_item_network_music));
        delItemButton.setEnabled(false);
        delVolumeButton.setEnabled(false);
    }

    private void applySoundEdit() {
        if (selectedSound == null) {
            return;
        }
        selectedSound.setMixFactor(mixFactor);
        // Takes the clip's final range from the track; when the track has no bar for this id, the
        // range and trim stay as they were, but the clip is still pushed and recorded below.
        int[] range = thumbNailLines.getSubInfoBounds(selectedSound.getId());
        if (range != null) {
            int length = range[1] - range[0];
            int musicDuration = TimeUtils.toMilliseconds(selectedSound.getmMusic().getIntrinsicDuration());
            // The trim end follows the placed length but never passes the music's own duration;
            // with music 30000 and trim start 5000, a length of 28000 exceeds 25000, so the trim
            // end is capped at 30000.
            if (length > musicDuration - selectedSound.getTrmeStart()) {
                selectedSound.setTrmeEnd(musicDuration);
            } else {
                selectedSound.setTrmeEnd(selectedSound.getTrmeStart() + length);
            }
            selectedSound.setStart(range[0]);
            selectedSound.setEnd(range[1]);
            // Replaces the list entry with the same id by the edited copy; if the id is not found,
            // the list is left unchanged.
            for (int i = 0; i < sounds.size(); i++) {
                if (sounds.get(i).getId() == selectedSound.getId()) {
                    sounds.set(i, selectedSound);
                    break;
                }
            }
        }
        TimelineStore.getInstance().setSecondarySoundInfos(sounds);
        EditHistory.getInstance(getContext()).addSound(selectedSound);
        // Every counted action here, on delete and on volume confirm is matched by one undo() call in
        // resetEditing(false).
        deleteCount++;
    }

    private void updateTimeDisplay(int time) {
        // Negative times from scroll overshoot display as 0.
        if (time < 0) {
            time = 0;
        }
        addProgressText.setText(TimeFormatUtils.formatTime(time, true, true));
        thumbNailLines.setDuration(time);
        soundAdapter.setProgress(time);
        // The clip list is shown only where more than one clip overlaps this time, so a single
        // clip needs no list.
        if (soundAdapter.getCountAt(time) > 1) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void showPlayIcon() {
        setPlayerIcon(R.drawable.vepub_edit_music_play);
    }

    private EditorHost.EditorListener playerListener = new EditorHost.EditorListener() {
        @Override
        public void onEditorReady() {
            // Moves the view to the end state, and finishes any add that is waiting in the
            // "complete" state before rewinding to 0.
            resetPlayState();
            if (addItemButton.getText().toString().equals(context.getString(R.string.complete))) {
                finishAddingMusic();
                player.seekTo(0);
                updateAllPositions(0);
            }
        }

        @Override
        public void onEditorDone() {
            if (!loaded)
                resumeOnReturn = false;
        }

        @Override
        public void onEditorChange(int currentPosition, int duration) {
            updateAllPositions(currentPosition);
            // While a new clip is being placed, its bar on the track grows up to the current
            // position once playback passes its start.
            if (pendingAction == 1 && selectedSound != null) {
                if (selectedSound.getStart() < currentPosition) {
                    thumbNailLines.updateSubInfo(selectedSound.getId(), selectedSound.getStart(), currentPosition);
                }
            } else if (pendingAction == 2) {
                // A pending selection is applied on the first progress event, and playback then
                // resumes.
                finishAddingMusic();
                player.start();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                resumeOnReturn = false;
                int pos = player.getCurrentPosition();
                int startTime = TimelineStore.getInstance().getMusicStartTime();
                int endTime = TimelineStore.getInstance().getMusicTrimTime();
                // Same usable span and end margin as isPositionValid, but built from the duration
                // field; near the end no clip is added and the button switches to "complete".
                int end = duration - startTime - endTime;
                if (pos > startTime + end - Math.min(end / 20, 500)) {
                    enableEditButtons();
                    addItemButton.setText(R.string.complete);
                    playerStateIcon.setImageResource(R.drawable.vepub_edit_music_play);
                } else {
                    // The picked clip is placed at the current position with its trimmed length;
                    // with pos 10000, trim start 2000 and trim end 12000, it ends at 20000.
                    AudioMusicInfo info = intent.getParcelableExtra("musicinfo.....");
                    String name = info.getName();
                    pendingPosition = pos;
                    selectedSound = new SoundInfo();
                    selectedSound.setName(name);
                    selectedSound.setStart(pos);
                    selectedSound.setEnd(pos + info.getTrimEnd() - info.getTrimStart());
                    selectedSound.setTrmeStart(info.getTrimStart());
                    selectedSound.setTrmeEnd(info.getTrimEnd());
                    selectedSound.setDuration(info.getDuration());
                    // A fresh id links this clip to its track bar and to later selection and
                    // deletion.
                    selectedSound.setId(TimeUtils.createId());
                    selectedSound.setPath(info.getPath());
                    selectedSound.setMixFactor(mixFactor);
                    thumbNailLines.addSubInfo(selectedSound.getStart(), selectedSound.getEnd(),
                            "", selectedSound.getId());
                    delItemButton.setEnabled(true);
                    delVolumeButton.setEnabled(true);
                    sounds.add(selectedSound);
                    soundAdapter.setData(sounds, addedText, -1);
                    enableEditButtons();
                    addItemButton.setText(R.string.complete);
                    // Marking the add as pending lets finishAddingMusic apply it at once, which
                    // pushes the list to TimelineStore and records one history entry.
                    pendingAction = 1;
                    finishAddingMusic();
                }
            } else {
                // A cancelled picker leaves the editor only when autoExit is set and nothing has
                // changed; otherwise the scroll is restored after layout and any pending action is
                // dropped.
                if (autoExit && !edited && hasNoChanges()) {
                    resetEditing(false);
                } else {
                    player.setControlsVisible(true);
                    if (addLayout.getVisibility() == View.GONE) {
                        timeline.post(new Runnable() {
                            @Override
                            public void run() {
                                timeline.scrollToX(timeToPixel(playPosition), false);
                            }
                        });
                    }
                    pendingAction = 0;
                }
            }
            // The add controls are shown again whatever the result.
            addLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host activity must implement EditorHost, SceneProvider and ConfigProvider; otherwise
        // these casts throw ClassCastException.
        player = (EditorHost) context;
        sceneListProvider = (SceneProvider) getActivity();
        volumeConfig = ((ConfigProvider) context).getMixFactorProvider();
    }

    @Override
    public void onClick(View view) {
        // The volume button is wired in initView and the others in onViewCreated; all of them land
        // here.
        int id = view.getId();
        if (id == R.id.btn_add_item) {
            onAddItemClick();
        } else if (id == R.id.btn_del_volume)
            showVolumeEditor();
        else if (id == R.id.btn_del_item) {
            deleteSound(true);
        } else if (id == R.id.ivPlayerState) {
            togglePlayback();
        } else if (id == R.id.btn_add_local_music) {
            openLocalMusic();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentTag = "MusicManyFragment";
        title = getString(R.string.music_many);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_music_many_layout, container, false);
        // initView must run first, because initPlayback uses the track, the adapter and the add
        // layout that it binds.
        initView();
        initPlayback();
        $(R.id.llPlay).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rootView != null) {
            // Pending snapshot work is dropped before the views and the player are released, so it
            // cannot run against released views.
            timeline.removeCallbacks(refreshTask);

            player.removeEditorListener(playerListener);
            if (null != thumbNailLines) {
                thumbNailLines.releaseResources(true);
                thumbNailLines = null;
            }
            rootView = null;
            loaded = false;
            sceneListProvider = null;
            player = null;
            timeline = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches every listener attached in onViewCreated and cancels the posted snapshot task
        // before the view goes away.
        player.removeEditorListener(playerListener);
        timeline.removeScrollListener(seekListener);
        timeline.setViewTouchListener(null);
        timeline.removeCallbacks(refreshTask);
        super.onDestroyView();
        loaded = false;
    }

    @Override
    public void onLeftClick() {
        // A drag or any difference from the snapshot needs confirmation before discarding;
        // otherwise the session is reset at once.
        if (edited || !hasNoChanges()) {
            confirmDiscard();
        } else {
            resetEditing(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        showPlayIcon();
    }

    @Override
    public void onRightClick() {
        // With an add or selection pending, confirm applies it and keeps editing state; otherwise
        // a quick reset keeps all edits and leaves the editor.
        if (pendingAction == 2 || pendingAction == 1) {
            if (player != null && player.isPlaying()) {
                pausePlayback();
            }
            finishAddingMusic();
        } else {
            resetEditing(true);
        }

        EditHistory.getInstance(getContext()).setSuppressRecord(true);
        if (adHelper != null)
            adHelper.onEditFinished();
    }

    /**
     * Posted to the timeline so it runs after layout. It takes the snapshot for change detection
     * and the list passed to c0 on discard. The snapshot holds copies, not references.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            originalSounds.clear();
            savedSounds.clear();
            ArrayList<SubInfo> infos = new ArrayList<>();
            for (SoundInfo info : sounds) {
                originalSounds.add(new SoundInfo(info));
                infos.add(new SubInfo(info.getStart(), info.getEnd(), info.getId()));
            }
            savedSounds.addAll(EditHistory.getInstance(getContext()).getSounds());
            // Clears the selection, so updateSelection picks whatever clip lies at playPosition.
            selectedId = -1;
            // Filling the track and the selection is skipped if the view was already released;
            // loaded is set either way.
            if (thumbNailLines != null) {
                thumbNailLines.setSubInfos(infos);
                updateSelection(playPosition);
                soundAdapter.setData(sounds, addedText, -1);
                resetAddButton();
            }
            loaded = true;
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addItemButton.setOnClickListener(this);
        addLocalButton.setOnClickListener(this);
        delItemButton.setOnClickListener(this);
        playerStateIcon.setOnClickListener(this);
        timeline.addScrollListener(seekListener);
        timeline.setViewTouchListener(new TimelineTouchListener() {
            @Override
            public void onActionDown() {
                scrubbing = false;
                pausePlayback();
                int pos = timeline.getProgress();
                player.seekTo(pos);
                updateTimeDisplay(pos);
                updateSelection(pos);
                resumeOnReturn = false;
            }

            @Override
            public void onActionMove() {
                int pos = timeline.getProgress();
                player.seekTo(pos);
                updateTimeDisplay(pos);
                updateSelection(pos);
            }

            @Override
            public void onActionUp() {
                timeline.endDrag();
                int pos = timeline.getProgress();
                updateTimeDisplay(pos);
                updateSelection(pos);
            }
        });
        // Sets the initial scroll before the first layout, so the timeline opens at the player's
        // position.
        timeline.setPreScrollX(timeToPixel(playPosition));
        updateTimeDisplay(playPosition);
        // Starts a new count of undoable history entries for this session.
        deleteCount = 0;
        ArrayList<SoundInfo> cacheSound = EditHistory.getInstance(getContext()).getSounds();
        // Loads the session's clips from EditHistory; the snapshot of them is taken by refreshTask
        // after layout.
        sounds.addAll(cacheSound);
        autoExit = false;
        idle = false;
        // Posting defers the snapshot and the track filling until the timeline has been laid out.
        timeline.post(refreshTask);
    }

    private TimelineScrollListener seekListener = new TimelineScrollListener() {
        @Override
        public void onScrollProgress(View view, int left, int stopX, boolean animation) {
            int pos = timeline.getProgress();
            // An animated scroll seeks only while the track is being touched, playback is paused
            // and idle is false; other animated scrolls just move the view.
            if (animation && (!thumbNailLines.isTouching() || player.isPlaying() || idle))
                return;

            player.seekTo(pos);
            updateTimeDisplay(pos);
            updateSelection(pos);
        }

        @Override
        public void onScrollEnd(View view, int left, int stopX, boolean animation) {
            int pos = timeline.getProgress();
            // Only a scroll that was not animated seeks on its end; scrubbing is cleared either
            // way, so selection updates resume.
            if (!animation && player != null) {
                player.seekTo(pos);
            }
            updateTimeDisplay(pos);
            scrubbing = false;
        }

        @Override
        public void onScrollBegin(View view, int left, int stopX, boolean animating) {
            int pos = timeline.getProgress();
            // A user-started scroll pauses playback and stops the return-position logic from
            // overriding where the user scrolled.
            if (!animating) {
                if (player != null) {
                    player.pause();
                    player.seekTo(pos);
                }
                resumeOnReturn = false;
                updateTimeDisplay(pos);
            }
        }
    };

    public void setPlayerIcon(@DrawableRes int resId) {
        // Guards calls such as the one from onPause, which may come when no icon view is bound.
        if (null != playerStateIcon)
            playerStateIcon.setImageResource(resId);
    }
}
