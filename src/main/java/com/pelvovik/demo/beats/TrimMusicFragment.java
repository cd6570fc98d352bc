/*
 * Shows a sound's waveform and lets the user trim it, with a preview player that keeps playback
 * inside the chosen range. The sound comes from the host Activity when it implements
 * MusicTrimHost; otherwise it comes from the TrimCallback. On confirm, the range is written into
 * the sound and passed to callback.onTrimResult. Close and back also use callback, so setCallback
 * must be called before those buttons are used. Without a MusicTrimHost it must be called before
 * bindViews too, because refreshContent reads the sound from it. The waveform is computed off the
 * main thread by loadWaveform, and the player is built in preparePlayer.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐裁剪 Fragment
 * 用于配音裁剪界面，显示音频波形并允许裁剪
 */
public class TrimMusicFragment extends BaseFragment {

    /**
     * Set only when the host Activity implements MusicTrimHost. When it is null, the sound and results go
     * through callback.
     */
    private MusicTrimHost musicSource;
    private WaveformTrimView waveView;
    private VirtualAudio player;
    private TextView positionText;
    private TextView trimTimeText;
    private TextView durationText;
    /**
     * Sound length in seconds, as reported by the player once it is prepared; 0 until then.
     */
    private float totalDuration = 0;
    private ImageView playButton;
    private TextView selectTimeText;
    private TextView rangeTimeText;
    private TrimCallback callback;

    /**
     * 裁剪回调接口
     */
    public interface TrimCallback {
        void onClose();

        SoundInfo getCurrentSound();

        void onTrimResult(SoundInfo sound);
    }

    public static TrimMusicFragment newInstance() {
        return new TrimMusicFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_trim_music;
    }

    @Override
    public void bindViews(View view) {
        initView();
        refreshContent();
    }

    /**
     * A host set earlier is kept; the cast is tried only when the Context implements
     * MusicTrimHost.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // 从Activity获取音频来源
        if (musicSource == null && context instanceof MusicTrimHost) {
            musicSource = (MusicTrimHost) context;
        }
    }

    @Override
    public int onBackPressed() {
        callback.onClose();
        return Activity.RESULT_OK;
    }

    /**
     * 释放播放器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop and reset free the player only if one was built and not already dropped by the
        // confirm button.
        if (player != null) {
            player.stop();
            player.reset();
        }
    }

    /**
     * 刷新内容
     */
    public void refreshContent() {
        // Does nothing before initView has run, so an early call from the host is harmless.
        if (waveView == null) {
            return;
        }
        SoundInfo sound;
        // The time row is shown only in callback mode.
        if (musicSource != null) {
            sound = musicSource.getSoundToTrim();
            $(R.id.ll_time).setVisibility(View.GONE);
        } else {
            sound = callback.getCurrentSound();
            $(R.id.ll_time).setVisibility(View.VISIBLE);
        }
        if (sound != null) {
            waveView.setSoundInfo(sound);
            loadWaveform(sound);
            preparePlayer(sound);

        }
    }

    /**
     * 设置回调
     */
    public void setCallback(TrimCallback callback) {
        this.callback = callback;
    }

    /**
     * 初始化视图
     */
    @SuppressLint("SetTextI18n")
    private void initView() {
        selectTimeText = $(R.id.tv_select_time);
        rangeTimeText = $(R.id.tv_range_time);
        $(R.id.btnClose).setOnClickListener(this::onCloseClicked);
        $(R.id.btnSure).setOnClickListener(this::onSureClicked);
        positionText = $(R.id.tvPosition);
        trimTimeText = $(R.id.tvTrimTime);
        durationText = $(R.id.tvDuration);
        playButton = $(R.id.btnPlayer);
        playButton.setOnClickListener(this::onPlayClicked);
        waveView = $(R.id.trimWave);
        // In callback mode a 3000 ms minimum is also set on the trim view, matching the 3 s
        // shortest length named in the range label.
        waveView.setMinTrim();
        if (musicSource == null) {
            waveView.setMin(3000);
            TextView tvTitle = $(R.id.tv_title);
            tvTitle.setText(getResources().getString(R.string.vemultitrack_crop_dubbing));
        }
        waveView.setListener(new WaveformTrimView.TrimListener() {
            @Override
            public void onTrimChanged(int startTime, int endTime) {
                pausePlayback();
                // Negative starts are clamped to 0 ms before the labels and seek use them; the
                // wave view works in milliseconds.
                if (startTime <= 0) {
                    startTime = 0;
                }
                updateTimeLabels(startTime, endTime);
                if (player != null) {
                    int startOfPlay = startTime;
                    player.seekTo(TimeUtils.msToSeconds(startOfPlay));
                }
            }

            @Override
            public void onPositionChanged(int time) {
                pausePlayback();
                if (player != null) {
                    player.seekTo(TimeUtils.msToSeconds(time));
                }
            }
        });
    }

    /**
     * 更新时间标签
     */
    public void updateTimeLabels(int startTime, int endTime) {
        positionText.setText(getTime(startTime));
        // Shows the full length and the trimmed length, both formatted from milliseconds; e.g. a
        // range of 2000–7000 ms gives a 5000 ms clip.
        trimTimeText.setText("总时长" + getTime(TimeUtils.secondsToMs(totalDuration)) + "/" + "截取时长" + getTime(endTime - startTime));
        durationText.setText(getTime(endTime));
        selectTimeText.setText("当前选取时长：" + TimeUtils.msToSeconds(endTime-startTime) + "s");
        rangeTimeText.setText("音频最短为3s，最长不超过：" + totalDuration + "s");
    }

    /**
     * 加载波形数据
     */
    private void loadWaveform(SoundInfo sound) {
        // The waveform is sampled once every 0.05 s, so a 12 s track asks for 240 points.
        if (sound == null) return;

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            final ArrayList<WavePoint> datas = new ArrayList<>();

            @Override
            public void onBackground() {
                Music music = sound.getMusic();
                // With no Music or no wave data, datas stays empty.
                if (music == null) {
                    return;
                }
                int len = (int) (music.getIntrinsicDuration() / 0.05f);
                String musicPath = sound.getPath();
                // Every point is divided by the loudest value from either channel, so the tallest
                // bar in the track becomes the reference for all others.
                float max = 0;
                AudioWavePointInfo wavePointInfo = VirtualAudio.getWavePointInfo(musicPath, 0f, 0.05f, len);
                if (wavePointInfo == null) {
                    return;
                }
                List<AudioWavePointInfo.AudioWavePoint> wavePoints = wavePointInfo.getWavePoints();
                for (int i = 0; i < wavePoints.size(); i++) {
                    AudioWavePointInfo.AudioWavePoint audioWavePoint = wavePoints.get(i);
                    float left = audioWavePoint.getLeftCHMaximum() * 1.0f;
                    float right = audioWavePoint.getRightCHMaximum() * 1.0f;
                    datas.add(new WavePoint(left, right));
                    max = Math.max(max, left);
                    max = Math.max(max, right);
                }
                for (WavePoint point : datas) {
                    point.normalize(max);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The list is handed to the view only after the background pass ends.
                waveView.setWaveList(datas);
            }
        });
    }

    /**
     * 准备播放器
     */
    private void preparePlayer(SoundInfo sound) {
        if (sound == null || sound.getMusic() == null) {
            return;
        }

        // A single player and listener serve every later call; new music is added to the existing
        // player.
        if (player == null) {
            player = new VirtualAudio(getContext());
            player.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onGetCurrentPosition(float v) {
                    int seconds = TimeUtils.secondsToMs(v);
                    // Keeps playback inside the trim: before the start it jumps to the start, and
                    // past the end it jumps back to the start and pauses.
                    waveView.setPosition(seconds);
                    if (seconds < waveView.getTrimMin()) {
                        player.seekTo(TimeUtils.msToSeconds(waveView.getTrimMin()));
                    } else if (seconds > waveView.getTrimMax()) {
                        player.seekTo(TimeUtils.msToSeconds(waveView.getTrimMin()));
                        pausePlayback();
                    }
                }

                @Override
                public void onPlayerCompletion() {
                    pausePlayback();
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onPlayerPrepared() {
                    int[] trimTime = waveView.getTrimTime();
                    // A saved trim from the wave view is shown if there is one; otherwise the
                    // labels cover the whole track from 0 ms.
                    totalDuration = player.getDuration();
                    if (trimTime == null) {
                        updateTimeLabels(0, TimeUtils.secondsToMs(player.getDuration()));
                    } else {
                        updateTimeLabels(trimTime[0], trimTime[1]);
                    }
                }
            });
        }
        try {
            // Ranges are set on the object copy() returns, not on the sound's own Music.
            Music copy = sound.getMusic().copy();
            copy.setTimelineRange(0.0f, 0.0f);
            copy.setTimeRange(0.0f, 0.0f);
            player.addMusic(copy);
            player.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    // ==================== 按钮事件 ====================

    /**
     * 关闭按钮点击
     */
    private void onCloseClicked(View view) {
        pausePlayback();
        callback.onClose();
    }

    /**
     * 确定按钮点击
     */
    private void onSureClicked(View view) {
        // The player is stopped, reset and dropped before the result goes out, so a later
        // refreshContent builds a new one.
        pausePlayback();
        if (player != null) {
            player.stop();
            player.reset();
        }
        player = null;
        int[] trimTime = waveView.getTrimTime();
        SoundInfo sound;
        if (musicSource != null) {
            sound = musicSource.getSoundToTrim();
        } else {
            sound = callback.getCurrentSound();
        }
        // Without a sound or a trim range, nothing is written, and whatever sound was found, even
        // null, is still passed to onTrimResult.
        if (sound != null&& trimTime != null) {
            sound.setTrimStart(trimTime[0]);
            sound.setTrimEnd(trimTime[1]);
        }

        // 通知回调裁剪结果
        callback.onTrimResult(sound);
    }

    // ==================== 播放控制 ====================

    private void onPlayClicked(View view) {
        // Does nothing before a sound has been loaded or after confirm has dropped the player.
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void startPlayback() {
        if (player != null) {
            player.start();
            playButton.setImageResource(R.drawable.ic_edit_music_pause);
        }
    }

    /**
     * Every trim or seek change pauses first, so the play icon always matches the player.
     */
    private void pausePlayback() {
        if (player != null) {
            player.pause();
            playButton.setImageResource(R.drawable.ic_edit_music_play);
        }
    }

    private String getTime(int value) {
        return TimeFormatter.format(value);
    }
}
