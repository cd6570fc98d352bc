/*
 * Lets the user load a music track, see its waveform on a zoomable, scrollable timeline, and mark
 * beat points by hand or by automatic detection, then turns those points into scene durations for
 * media selection. bindViews builds the views and the audio player and pulls the current sound
 * from the host; the player's first prepare starts the waveform load and beat detection. Detection
 * either reuses the sound's cached automatic list, or converts the audio to an internal file and
 * then asks the helper for cadence times, which arrive in onGetCadenceTime. After any change to
 * points or trim, updateKadianState rebuilds replaceMedia and pointCount. The two scroll flags
 * coordinate scrolls driven by code with scrolls driven by the user.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.music.MusicSelectedFragment;
import com.pelvovik.demo.music.OnMusicSelectListener;
import com.pelvovik.listener.TripleBoolCallback;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.ui.GradientTextView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.PointAdjustListener;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.utils.BeatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 卡点音乐
 */
public class BeatsFragment extends BaseFragment implements BeatsHelper.CadenceTimeCallback {
    private RelativeLayout loadingLayout;
    private GradientTextView addPointButton;
    private ImageView playButton;
    private TextView positionText, durationText;
    private WaveformView waveformView;
    private TimelineView timelineView;
    private Button addMusicButton;
    private View maskView;
    private TextView autoButton, deleteButton;
    private LinearLayout pointLayout;
    private RelativeLayout timelineLayout;
    private RelativeLayout fragmentLayout;
    private LinearLayout timelineContainer;
    private ThumbHorizontalScrollView scrollView;
    private VirtualAudio audioPlayer;
    private TextView nextButton, beatsText;
    private BeatsHelper beatsHelper;
    /**
     * Set by scrollToPosition so the next scroll callback skips pushing the position into the
     * waveform; that callback then resets it.
     */
    private boolean suppressScroll = false;
    /**
     * True while the player is driving the scroll. While it is true, a non-touch scroll with the
     * player paused does not seek, and a touch clears it.
     */
    private boolean playbackScrolling = false;
    /**
     * Time last reported by a waveform tap; togglePoint deletes this time when the button is in
     * delete mode. It stays -1 until the first tap.
     */
    private float selectedTime = -1;

    private SoundInfo soundInfo;
    private BaseFragment currentFragment;
    /**
     * 卡点数量
     */
    private int pointCount = 0;
    /**
     * Running start of the current segment while updateKadianState walks the sorted points.
     */
    private float lastTime = 0;

    private BeatsMusicHost listener;
    /**
     * Cleared and refilled by updateKadianState with one entry per segment; getReplaceMedia
     * returns this same list and onNextClick passes it on.
     */
    private ArrayList<ReplaceMedia> replaceMedia = new ArrayList<>();
    private MusicSelectedFragment musicFragment;
    /**
     * Orders floats ascending and returns 0 when neither is greater, so the sort in
     * updateKadianState keeps equal values next to each other.
     */
    private final Comparator<Float> floatComparator = (f, t1) ->
            f > t1
                    ? 1
                    : f < t1 ? -1 : 0;


    /**
     * 开始节拍检测
     */
    private void detectBeats() {
        if (soundInfo == null) {
            return;
        }
        // The visible loading layout also acts as a gate, because onGetCadenceTime drops results
        // once it is hidden.
        loadingLayout.setVisibility(View.VISIBLE);
        // The internal path key joins the source path, trim bounds and speed as one string, so a
        // new trim or speed gives a different file and stale conversions are not reused.
        if (soundInfo.getInternalPath() == null) {
            String sss = soundInfo.getPath() + soundInfo.getTrimStart() + soundInfo.getTrimEnd() + soundInfo.getSpeed();
            soundInfo.setInternalPath(StoragePaths.getMusicPath(sss));
        }

        // 自动卡点
        ArrayList<Float> autoTimeList = soundInfo.getAutoTimeList();
        // A cached automatic list is shown at once, and nothing is decoded or converted.
        if(autoTimeList != null && autoTimeList.size() > 0){
            waveformView.setAutoTimeList(autoTimeList);
            loadingLayout.setVisibility(View.GONE);
            soundInfo.setIsAutoPlanting(true);
            updateKadianState();
        }else{
            String path = soundInfo.getInternalPath();
            // With no converted file yet, the full track is converted (both ranges zeroed).
            // onMusicPath, which takes the converted path, stores it and calls this method again,
            // and that second pass reaches getCadenceTime.
            if (!StoragePaths.fileExists(path)) {
                Music music = soundInfo.getMusic().copy();
                music.setTimeRange(0, 0);
                music.setTimelineRange(0, 0);
                beatsHelper.convertAudio(getContext(), music, soundInfo.getInternalPath());
            } else {
                beatsHelper.getCadenceTime(getContext(), path, 1f);
            }
        }

    }

    /**
     * 初始化卡点UI
     */
    private void initPointViews() {
        loadingLayout = $(R.id.loading);
        addPointButton = $(R.id.addKaDian);
        // The button text doubles as the mode flag: togglePoint compares it with the add string to
        // choose between adding and deleting.
        addPointButton.setOnClickListener((v) -> togglePoint(v));
        addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
        addPointButton.setBackgroundResource(R.drawable.ic_beats_add);

        autoButton = $(R.id.btnAuto);
        autoButton.setOnClickListener((v) -> toggleAutoPlant(v));

        $(R.id.btnClear).setOnClickListener(this::showMusicSelector);
        waveformView = $(R.id.kadian);
        waveformView.setZoom(UiSizeConfig.defaultZoom);
        // The waveform reports whether the tap hit an existing point, and onTimeSelected switches
        // the button between add and delete mode to match.
        waveformView.setOnTimeSelectListener((isSelected, time) -> onTimeSelected(isSelected, time));
    }

    /**
     * 加载波浪图
     */
    private void loadWaveform() {
        if (soundInfo == null) {
            return;
        }
        // The dialog is dismissed in onEnd, and the waveform is redrawn there on the UI side.
        DialogToastUtils.showLoading(getContext(), getString(R.string.loading));
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                Music music = soundInfo.getMusic();
                if (music == null) {
                    return;
                }
                // One sample per 0.05 s, truncated; for example, a 12.3 s track gives 246 samples.
                int count = (int) (music.getIntrinsicDuration() / 0.05f);
                String path = soundInfo.getPath();

                // Samples come from the source path, not from the converted internal file.
                AudioWavePointInfo audioWave = VirtualAudio.getWavePointInfo(path, 0,  0.05f,count);
                if (audioWave == null) {
                    return;
                }
                // maxWH ends as the largest value over both channels, and each point is then
                // normalized against that single peak so the loudest sample sets the full height.
                float maxWH = 0;
                ArrayList<WavePoint> mLoudnessData = new ArrayList<>();
                List<AudioWavePointInfo.AudioWavePoint> data = audioWave.getWavePoints();
                for (int i = 0; i < data.size(); i++) {
                    AudioWavePointInfo.AudioWavePoint point = data.get(i);
                    float wL = point.getLeftCHMaximum() * 1.f;
                    float wR = point.getRightCHMaximum() * 1.f;
                    mLoudnessData.add(new WavePoint(wL, wR));
                    maxWH = Math.max(Math.max(maxWH, wL), wR);
                }
                for (WavePoint point : mLoudnessData) {
                    point.normalize(maxWH);
                }

                // The list is handed over on the background thread; the redraw waits for
                // invalidate in onEnd.
                waveformView.setWaveList(mLoudnessData);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                DialogToastUtils.dismissDialog();
                waveformView.invalidate();
            }
        });

    }

    /**
     * 关闭设置面板
     */
    private void hideEditPanel() {
        // The panel fragment is only hidden, not removed. Clearing currentFragment lets
        // showFragment replace it the next time.
        $(R.id.view).setVisibility(View.GONE);
        if (currentFragment != null) {
            getChildFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }

        currentFragment = null;
        fragmentLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化控制面板UI
     */
    private void initControls() {
        $(R.id.btnClose).setOnClickListener(this::onCloseClick);
        nextButton = $(R.id.btnNext);
        nextButton.setOnClickListener(this::onNextClick);
        positionText = $(R.id.tvPosition);
        durationText = (TextView) $(R.id.tvDuration);
        beatsText = (TextView) $(R.id.tvBeats);
        addMusicButton = $(R.id.btnAddMusic);
        maskView = $(R.id.mask);
        pointLayout = $(R.id.llPoint);
        addMusicButton.setOnClickListener(this::onAddMusicClick);

        fragmentLayout = $(R.id.rlFragment);
        // The fade-in/fade-out panel.
        $(R.id.btnDilute).setOnClickListener(this::showDiluteFragment);

        $(R.id.btnEdit).setOnClickListener(this::showTrimFragment);
        deleteButton = (TextView) $(R.id.btnDelete);
        deleteButton.setOnClickListener(this::clearPoints);

        $(R.id.btnVolume).setOnClickListener(this::showVolumeFragment);
    }

    /**
     * 初始化时间轴UI
     */
    private void initTimeline() {

        timelineLayout = $(R.id.rl_timeline);
        timelineContainer = $(R.id.ll_timeline);
        scrollView = $(R.id.hsv_timeline);
        timelineView = $(R.id.timeline);
        timelineView.setZoom(UiSizeConfig.defaultZoom);
        ((CenterlineView) $(R.id.center_line)).setMode(2);
        // x holds the last reported position. If the same position is reported again with isScroll
        // false, the callback returns early because nothing moved; if isScroll is true, it falls
        // through to settle the position.
        scrollView.setScrollViewListener(new TripleBoolCallback() {
            int x = 0;

            @Override
            public void onScroll(int position, boolean isDown, boolean isScroll) {
                if (x == position) { //快速移动停止，修正到最优位置
                    if (!isScroll) {
                        x = position;
                        return;
                    }
                } else {
                    x = position;
                }

                // A touch pauses playback and hands control of the scroll back to the user. While
                // the finger is still scrolling, no seek is done; the seek happens on the touch
                // report with isScroll false.
                if (isDown) {
                    pausePlayback();
                    playbackScrolling = false;
                    if (isScroll) {
                        return;
                    }
                    seekToProgress(scrollView.getProgress());
                } else if (!audioPlayer.isPlaying()) {
                    if (!playbackScrolling) {
                        seekToProgress(scrollView.getProgress());
                    }
                }
                // Consumes the one-shot flag from scrollToPosition so that callback does not move
                // the waveform.
                if (!suppressScroll) {
                    int p = scrollView.getProgress();
                    waveformView.setPosition(p);
                } else {
                    suppressScroll = false;
                }

            }
        });

        ((EditZoomRelativeLayout) $(R.id.rl_thumbnail)).setListener(new EditZoomRelativeLayout.OnZoomListener() {

            // Zoom and progress are captured on touch down so each onZoom scale applies to the
            // values at the start of the gesture, not compounding.
            float startZoom = 1.0f;
            int startProgress;

            @Override
            public void onDown() {
                startZoom = waveformView.getZoom();
                startProgress = scrollView.getProgress();
            }

            @Override
            public void onUp() {

            }

            @Override
            public void onSingleDown() {
            }

            @Override
            public void onZoom(double scale) {
                float zoom = (float) (startZoom * scale);
                // Zoom is clamped to 0.1–15; for example, a start of 2.0 with scale 10 gives 20,
                // which is clamped to 15.
                zoom = Math.max(0.1f, Math.min(15, zoom));
                waveformView.setZoom(zoom);
                timelineView.setZoom(zoom);
                int len = TimeUtils.secondsToMillis(soundInfo.getDuration());
                // The timeline width depends on zoom, so it is rebuilt and the view is scrolled
                // back to the progress held at gesture start.
                updateTimelineWidth(len);
                scrollToPosition(startProgress);
            }
        });

    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        playButton = $(R.id.btnPlayer);
        playButton.setOnClickListener(this::togglePlay);
        audioPlayer = new VirtualAudio(getContext());
        audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // Waveform loading and beat detection run only on the first prepare. Later rebuilds
            // through reloadAudio only refresh duration and point state, so code that swaps the
            // sound calls loadWaveform and detectBeats itself.
            boolean first = true;

            @Override
            public void onGetCurrentPosition(float time) {
                if (scrollView != null) {
                    // Set before scrolling so the scroll listener treats this movement as playback
                    // and does not seek the player back.
                    playbackScrolling = true;
                    scrollView.appScrollTo(scrollView.getScrollX(TimeUtils.secondsToMillis(time)), true);
                }
                positionText.setText(getTime(TimeUtils.secondsToMillis(time)));
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onPlayerPrepared() {
                if (first) {
                    first = false;
                    loadWaveform();
                    detectBeats();
                }
                // Duration is shown in milliseconds formatted by getTime, after the
                // current-position text.
                durationText.setText("/" + getTime(TimeUtils.secondsToMillis(audioPlayer.getDuration())));
                updateKadianState();
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayback();
            }
        });
    }

    /**
     * 更新时间轴宽度
     *
     * @param maxTime 时长（毫秒）
     */
    private void updateTimelineWidth(int maxTime) {
        // Line width is ceil(seconds / zoom × pixelsPerSecond); for example, 10 s at zoom 2 gives
        // ceil(5 × pixelsPerSecond). Adding one screen width gives half a screen of padding at
        // each end, which matches the half-width offset given to the waveform in updateViewState.
        float duration = TimeUtils.millisToSeconds(maxTime);
        //线的宽度
        int line = (int) Math.ceil(duration / waveformView.getZoom() * UiSizeConfig.pixelsPerSecond);
        //滚动区域宽度
        int width = CoreUtils.getMetrics(getContext()).widthPixels + line;

        // The scroll view needs the duration and line width to map scroll offsets to progress in
        // milliseconds.
        scrollView.setDuration(maxTime);
        scrollView.setLineWidth(line);

        // All four containers get the same width. Each cast matches the parent layout type, so
        // these casts fail if the layout hierarchy changes.
        FrameLayout.LayoutParams timelineLayoutParams = (FrameLayout.LayoutParams) timelineLayout.getLayoutParams();
        timelineLayoutParams.width = width;
        timelineLayout.setLayoutParams(timelineLayoutParams);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timelineContainer.getLayoutParams();
        layoutParams.width = width;
        timelineContainer.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams timelineViewParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineViewParams.width = width;
        timelineView.setLayoutParams(timelineViewParams);

        LinearLayout.LayoutParams waveViewParams = (LinearLayout.LayoutParams) waveformView.getLayoutParams();
        waveViewParams.width = width;
        waveformView.setLayoutParams(waveViewParams);

    }

    /**
     * 添加当前位置的卡点，或删除选中的卡点
     */
    private void togglePoint(View v) {
        // In add mode, a point is added at the centre-line time. Progress 0 is skipped, so a
        // manual point can never sit at the very start.
        if (addPointButton.getText().equals(getResources().getText(R.string.vemultitrack_add_point))) {
            /*手动打点*/
            if (scrollView.getProgress() > 0) {
                float time = TimeUtils.millisToSeconds(scrollView.getProgress());
                // The false flag adds the time; the true flag in the other branch removes
                // selectedTime, after which the button goes back to add mode.
                waveformView.updateSelection(false, time);
            }
        } else {
            /*重复打点 删除*/
            waveformView.updateSelection(true, selectedTime);
            addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addPointButton.setBackgroundResource(R.drawable.ic_beats_add);
        }

        // Recount points and rebuild segments after either change.
        updateKadianState();
    }

    private void toggleAutoPlant(View v) {
        // Turning automatic points off clears only the automatic list, and manual points remain.
        // Turning them on runs detectBeats again, which reuses the cached list when the sound has
        // one.
        if (soundInfo.isAutoPlanting()) {
            soundInfo.setIsAutoPlanting(false);
            waveformView.setAutoTimeList(null);
            autoButton.setBackgroundResource(R.drawable.ic_beats_btn_black);
            autoButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(getResources().getColor(R.color.fu_menu_text_color));
            detectBeats();
            autoButton.setBackgroundResource(R.drawable.ic_beats_btn_white);
            autoButton.setTextColor(getResources().getColor(R.color.black));
        }
        updateKadianState();
    }

    /**
     * 显示音乐选择对话框
     */
    private void showMusicSelector(View v) {
        // The selector is created and added once; later clicks only show its container again.
        if (musicFragment == null) {
            musicFragment = MusicSelectedFragment.newInstance();
            musicFragment.setListener(new OnMusicSelectListener() {
                @Override
                public void onSoundSelected(SoundInfo newSound) {
                    $(R.id.ll_fragment).setVisibility(View.GONE);
                    soundInfo = newSound;
                    // Views are refreshed for the new sound, then old point lists are reset before
                    // the waveform, detection and player are rebuilt for it.
                    updateViewState(soundInfo == null);
                    soundInfo.setTimeList(null, null, 1);
                    loadWaveform();
                    detectBeats();
                    reloadAudio();
                }

                @Override
                public void onClose() {
                    $(R.id.ll_fragment).setVisibility(View.GONE);
                }
            });
            getChildFragmentManager().beginTransaction()
                    .add(R.id.ll_fragment, musicFragment)
                    .show(musicFragment)
                    .commitAllowingStateLoss();
        }
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * 时间点选择
     *
     * @param isOldTime 是否选中了已有的卡点
     * @param time      选中的时间
     */
    private void onTimeSelected(boolean isOldTime, float time) {
        // Kept for togglePoint, which deletes exactly this time when the button is in delete mode.
        selectedTime = time;
        if (isOldTime) {
            addPointButton.setBackgroundResource(R.drawable.ic_beats_delete);
            addPointButton.setText(getResources().getText(R.string.vemultitrack_delete_point));
        } else {
            addPointButton.setText(getResources().getText(R.string.vemultitrack_add_point));
            addPointButton.setBackgroundResource(R.drawable.ic_beats_add);
        }
    }

    /**
     * 显示裁剪片段
     */
    private void showTrimFragment(View v) {
        // A new trim panel is built on each click and replaces any open one through showFragment.
        TrimMusicFragment fragment = TrimMusicFragment.newInstance();
        fragment.setCallback(new TrimMusicFragment.TrimCallback() {
            @Override
            public void onTrimResult(SoundInfo trimSound) {
                if (soundInfo != null) {
                    // New trim bounds invalidate the old points, so the line time and both time
                    // lists are reset before the views and player are rebuilt.
                    soundInfo.setTrimStart(trimSound.getTrimStart());
                    soundInfo.setTrimEnd(trimSound.getTrimEnd());
                    soundInfo.setLineTime(0, 0);

                    soundInfo.setTimeList(null, null, 1);
                    updateViewState(soundInfo == null);
                    reloadAudio();
                    hideEditPanel();
                }
            }

            @Override
            public void onClose() {
                hideEditPanel();
            }

            @Override
            public SoundInfo getCurrentSound() {
                return null;
            }
        });

        pausePlayback();
        showFragment(fragment);
    }

    /**
     * 清除所有时间点
     */
    private void clearPoints(View v) {
        // Delete stays disabled until updateKadianState finds a point again and re-enables it.
        deleteButton.setEnabled(false);
        deleteButton.setTextColor(getResources().getColor(R.color.pad_dark_grey));

        waveformView.clearTimes();
        soundInfo.setIsAutoPlanting(false);
        updateKadianState();
        autoButton.setBackgroundResource(R.drawable.ic_beats_btn_black);
        autoButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * 显示音量调整
     */
    private void showVolumeFragment(View view) {
        // The volume panel reads and writes the mix factor straight on the current sound.
        VolumeFragment fragment = VolumeFragment.newInstance();
        fragment.setListener(new VolumeListener() {

            @Override
            public void setMixFactor(int value) {
                soundInfo.setMixFactor(value);
            }

            @Override
            public int getMixFactor() {
                return soundInfo.getMixFactor();
            }

            @Override
            public void onSure() {
                hideEditPanel();
            }
        });
        showFragment(fragment);
    }

    /**
     * 淡入淡出
     */
    private void showDiluteFragment(View v) {
        DiluteFragment fragment = DiluteFragment.newInstance();
        fragment.setListener(new PointAdjustListener() {
            @Override
            public float[] getValues() {
                // The array order is duration, fade-in, fade-out.
                return new float[]{soundInfo.getDuration(),
                        soundInfo.getAudioFadeIn(),
                        soundInfo.getAudioFadeOut()};
            }

            @Override
            public void onMove(float in, float out) {
                // A negative value means that side is left unchanged.
                if (in >= 0) {
                    soundInfo.setAudioFadeIn(in);
                }
                if (out >= 0) {
                    soundInfo.setAudioFadeOut(out);
                }
            }

            @Override
            public void onRefresh() {
                // The player is rebuilt at its current position so edited fades are heard.
                refreshAudioPosition();
            }

            @Override
            public void onSure() {
                hideEditPanel();
            }
        });

        pausePlayback();
        showFragment(fragment);
    }

    /**
     * 播放/暂停
     */
    private void togglePlay(View view) {
        // Does nothing until a sound is loaded.
        if (soundInfo != null) {
            if (audioPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    private void onAddMusicClick(View view) {
        if (listener != null) {
            listener.onAddMusic();
        }
    }

    private void onCloseClick(View v) {
        listener.onClose();
    }

    private void onNextClick(View v) {
        // Proceeds only when at least one counted point exists. Time lists are saved first, then
        // media selection starts with the segments last built by updateKadianState.
        if (pointCount > 0) {
            saveTimeList();
            SelectMediaActivity.launch(getContext(), 0, replaceMedia, 200, null, false, false);
        }
    }

    private void onMaskClick(View v) {
        hideEditPanel();
    }

    /**
     * 重新加载声音
     */
    private void reloadAudio() {
        if (soundInfo == null) {
            return;
        }

        // reset, addMusic and build must run in this order to swap the track. An invalid argument
        // is only logged.
        try {
            audioPlayer.reset();
            audioPlayer.addMusic(soundInfo.getMusic());
            audioPlayer.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 实例化
     */
    public static BeatsFragment newInstance() {
        return new BeatsFragment();
    }

    private void refreshAudioPosition() {
        if (soundInfo != null && audioPlayer != null) {
            // The position is read before reloadAudio resets the player, then restored.
            float pos = audioPlayer.getCurrentPosition();
            reloadAudio();
            audioPlayer.seekTo(pos);
        }
    }

    private void pausePlayback() {
        // 暂停播放音频
        audioPlayer.pause();
        // The icon is set to the play state so it matches the paused player.
        playButton.setImageResource(R.drawable.edit_music_play);
    }

    private void loadSoundFromListener() {
        // The addMusicButton check means the sound is only pulled after bindViews has created the
        // views.
        if (listener != null && addMusicButton != null) {
            soundInfo = listener.getSelectedSound();
            updateViewState(soundInfo == null);
        }
    }

    private void startPlayback() {
        // 开始播放音频
        audioPlayer.start();
        // The icon is set to the pause state while playing.
        playButton.setImageResource(R.drawable.edit_music_pause);
    }

    private void scrollToPosition(int x) {
        // Negative progress is clamped to 0. The flag makes the resulting scroll callback skip the
        // waveform update once.
        x = Math.max(0, x);
        suppressScroll = true;
        scrollView.appScrollTo(scrollView.getScrollX(x), true);
        positionText.setText(getTime(x));
    }

    private void showFragment(BaseFragment fragment) {
        $(R.id.view).setVisibility(View.VISIBLE);
        // Opening the same panel again, or opening one with no sound, only shows the overlay view.
        if (currentFragment != fragment) {
            if (fragment != null && soundInfo != null) {
                getChildFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();
                currentFragment = fragment;
                fragmentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 保存选择的时间点
     */
    private void saveTimeList() {
        if (soundInfo == null) {
            return;
        }
        // Playback stops, then both the manual and automatic lists are stored on the sound for use
        // after leaving this screen.
        pausePlayback();

        soundInfo.setTimeList(waveformView.getTimeList(), waveformView.getAutoTimeList(), 1.0f);
    }

    private void updateViewState(boolean isNullSound) {
        // Half the screen width is passed as the offset so time 0 lines up with the centre line.
        waveformView.setSoundInfo(soundInfo, CoreUtils.getMetrics().widthPixels / 2f);

        if (isNullSound) {
            maskView.setVisibility(View.VISIBLE);
            // With no sound, the width is computed from 0 ms, which is just one screen width.
            updateTimelineWidth(0);
        } else {
            maskView.setVisibility(View.GONE);
            addMusicButton.setVisibility(View.GONE);
            pointLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            updateTimelineWidth(TimeUtils.secondsToMillis(soundInfo.getDuration()));
        }
    }

    /**
     * 更新卡点状态
     */
    private void updateKadianState() {
        // Segments run from trim start to each sorted point in range and then to trim end. For
        // example, trim 0–10 s with points [2, 5, 9] gives 2000, 3000, 4000 and 1000 ms, so 4
        // entries and pointCount 3.
        replaceMedia.clear();
        if (soundInfo != null) {
            lastTime = TimeUtils.millisToSeconds(soundInfo.getTrimStart());
            ArrayList<Float> list = new ArrayList<>();
            float trimStart = TimeUtils.millisToSeconds(soundInfo.getTrimStart());
            float trimEnd = TimeUtils.millisToSeconds(soundInfo.getTrimEnd());
            // A trim end of 0 or less means the track is untrimmed, so its full duration is used.
            if (trimEnd <= 0) {
                trimEnd = soundInfo.getDuration();
            }

            Set<Float> points = new HashSet<>();
            list.addAll(waveformView.getTimeList());
            ArrayList<Float> arrayList = waveformView.getAutoTimeList();
            for (int i = 0; i < arrayList.size(); i++) {
                float item = arrayList.get(i);
                list.add(item);
            }

            // 排序
            Collections.sort(list, floatComparator);

            // With no points at all, no segments are built. Points before trim start are skipped,
            // and the first point past trim end ends the loop because the list is sorted.
            if (list.size() > 0) {
                float val;
                for (int i = 0; i < list.size(); i++) {
                    val = list.get(i);
                    if (val < trimStart) {
                        continue;
                    }
                    if (val > trimEnd) {
                        break;
                    }
                    // A time present in both the manual and automatic lists adds a 0 ms segment
                    // but is counted once through the set.
                    points.add(val);

                    ReplaceMedia media = new ReplaceMedia(ReplaceType.TypeScene);
                    media.setDuration(TimeUtils.secondsToMillis(val - lastTime));
                    replaceMedia.add(media);

                    lastTime = val;
                }

                // The tail segment is added only when the trim end lies after the last point.
                if (trimEnd - lastTime > 0) {
                    ReplaceMedia media = new ReplaceMedia(ReplaceType.TypeScene);
                    media.setDuration(TimeUtils.secondsToMillis(trimEnd - lastTime));
                    replaceMedia.add(media);
                }
            }

            // A point at exactly 0 is never counted; with trim start 0, it would only yield a 0 ms
            // segment.
            points.remove(0f);
            pointCount = points.size();
        } else {
            pointCount = 0;
        }

        // Next and delete look enabled only when at least one point is counted.
        if (pointCount > 0) {
            nextButton.setBackgroundResource(R.drawable.vemultitrack_shape_next_bg);
            nextButton.setTextColor(getResources().getColor(R.color.black));

            deleteButton.setEnabled(true);
            deleteButton.setTextColor(getResources().getColor(R.color.fu_menu_text_color));
        } else {
            nextButton.setBackgroundResource(R.drawable.vemultitrack_no_kadian_bg);
            nextButton.setTextColor(getResources().getColor(R.color.vemultitrack_recorder_new_727272));

            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.pad_dark_grey));
        }

        String text = getString(R.string.edit_menu_kadian) + "：" + pointCount;
        beatsText.setText(text);

    }

    /**
     * Returns the live list, which the next updateKadianState call clears and refills.
     */
    public ArrayList<ReplaceMedia> getReplaceMedia() {
        return replaceMedia;
    }

    /**
     * Takes milliseconds.
     */
    private String getTime(int i) {
        return TimeFormatter.formatTime(i, true, true);
    }

    /**
     * Called by the host when its sound changes. The playButton and isAdded checks confine the
     * reload to a bound, attached fragment.
     */
    public void onSoundChanged() {
        loadSoundFromListener();
        if (playButton != null && isAdded()) {
            if (soundInfo != null) {
                // 重置音乐时间信息
                soundInfo.setTimeList(null, null, 1);
                loadWaveform();
                detectBeats();
                reloadAudio();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_beats;
    }

    @Override
    public void bindViews(View rootView) {
        // The helper must exist before the player callbacks can run detectBeats, and the player
        // must exist before reloadAudio builds it.
        beatsHelper = new BeatsHelper(this);
        initPointViews();
        initTimeline();
        initControls();
        initPlayer();

        loadSoundFromListener();
        reloadAudio();
        // Tapping the overlay closes the open edit panel.
        $(R.id.view).setOnClickListener(this::onMaskClick);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host context must implement BeatsMusicHost, otherwise this cast throws.
        listener = (BeatsMusicHost) context;
    }

    @Override
    public int onBackPressed() {
        // While a panel is open, back is consumed and returns 0. The panel is hidden only when its
        // own handler returns -1.
        if (currentFragment != null) {
            if (currentFragment.onBackPressed() == -1) {
                hideEditPanel();
            }
            return 0;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Player resources are released with the fragment.
        audioPlayer.cleanUp();
    }

    @Override
    public void onError(String msg) {
        // Hiding the loading layout also makes onGetCadenceTime ignore any late result.
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetCadenceTime(String str, List<Float> timeList) {
        // Results are dropped when loading is no longer shown, or when they belong to a different
        // internal path, such as a track or trim that has since changed.
        if (loadingLayout.getVisibility() == View.GONE) {
            return;
        }

        if (soundInfo == null) {
            return;
        }

        if (!str.equals(soundInfo.getInternalPath())) {
            return;
        }

        // 设置自动卡点数据
        soundInfo.setAutoTimeList(timeList);
        soundInfo.setIsAutoPlanting(true);

        // 自动卡点
        waveformView.setAutoTimeList(soundInfo.getAutoTimeList());

        // 刷新UI
        loadingLayout.setVisibility(View.GONE);
        updateKadianState();
    }

    @Override
    public void onMusicPath(String internalPath) {
        // An empty path or a missing sound leaves the state unchanged. Otherwise detectBeats runs
        // again, and now the converted file exists.
        if (!TextUtils.isEmpty(internalPath)) {
            if(soundInfo != null) {
                soundInfo.setInternalPath(internalPath);
                detectBeats();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Audio stops whenever the fragment leaves the foreground.
        pausePlayback();
    }

    /**
     * 跳转到指定位置
     *
     * @param progress 位置
     */
    public void seekToProgress(int progress) {

        // Progress is in milliseconds; it is clamped at 0 and converted to seconds for the player.
        int current = Math.max(0, progress);
        positionText.setText(getTime(current));
        audioPlayer.seekTo(TimeUtils.millisToSeconds(current));
    }

}
