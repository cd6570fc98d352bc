/*
 * Plays one media file in sync with the recorder timeline and shows it through a RecordSource
 * preview layer. The constructor registers the source inactive at the given level. A player is
 * created only when a path is given, and it is left paused. update(time) and setPlaybackState()
 * both go through updatePosition. On the first visible update, updatePosition activates the source
 * and fixes the player's baseTime. After that it maps recorder time minus baseTime into the clip's
 * time range, wrapped by the clip duration, then seeks and starts or pauses the player to match.
 * release() frees both the player and the source.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.utils.LogHelper;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.FlexibleTimeHelper;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.modal.RecordSource;

import java.io.IOException;

class RecordMediaTrack implements ResourceController {

    private final RecordSource recordSource;

    private RecordMediaPlayer player;

    private final String logTag;
    private long startOffset;
    private long endOffset;
    private boolean visible = true;
    private boolean playing;
    private long currentTime;
    private float timeFactor;

    private AEFragmentInfo.FlexibleTimeParam timeParam;
    private final RecorderPreviewUtil previewUtil;

    public RecordMediaTrack(String logTag, RecorderPreviewUtil previewUtil, String path, RecordSource recordSource, int i, boolean isPip) throws IOException {

        this.previewUtil = previewUtil;
        this.logTag = logTag;
        this.recordSource = recordSource;
        recordSource.setActive(false);
        this.previewUtil.addSource(recordSource, i);
        if (path != null) {
            player = new RecordMediaPlayer(previewUtil);
            player.setDataSource(path);
            // Picture-in-picture tracks are played with audio turned off.
            player.setAudioEnabled(!isPip);
            player.setRenderSource(recordSource);
            player.setLooping(false);
            player.pause();
        }
    }

    private float getTimeFactor() {
        return timeFactor;

    }

    /**
     * Seconds are converted to milliseconds. An end of 0 or below means there is no end, so (1.5,
     * 0) gives the range 1500 to Long.MAX_VALUE.
     */
    public void setTimeRange(float start, float end) {
        startOffset = (int) (start * 1000);
        endOffset = (int) (end * 1000);
        if (endOffset <= 0) {
            endOffset = Long.MAX_VALUE;
        }
    }

    @Override
    public void resume() {
        // The source is deactivated, so the next visible update activates it again and requests a
        // fresh seek.
        recordSource.setActive(false);
        currentTime = 0;
        playing = false;
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    /**
     * Deactivates the source and pauses a playing player. It is used when a hidden track still has
     * an active source.
     */
    public void restartPlayer() {
        recordSource.setActive(false);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public boolean isVisibility() {
        return visible;
    }

    @Override
    public void setVisibility(boolean visible) {
        this.visible = visible;
        if (!visible) {
            recordSource.setActive(false);
        }
    }

    public RecordMediaTrack setTimeFactor(float timeFactor) {
        this.timeFactor = timeFactor;
        return this;

    }

    public RecordMediaTrack setTimeParam(AEFragmentInfo.FlexibleTimeParam timeParam) {
        this.timeParam = timeParam;
        return this;
    }

    @Override
    public void update(long time) {
        updatePosition(time, true);
    }

    /**
     * 更新视频位置，与播放器时间保持一致
     *
     * @param time  播放器时间
     * @param force 是否强制seek
     */
    private void updatePosition(long time, boolean force) {

        // playing holds the paused flag from setPlaybackState, so while paused, forced updates
        // coming from update() are ignored.
        if (playing && force) {
            return;
        }

        this.currentTime = time;

        if (visible) {
            if (!recordSource.isActive()) {
                recordSource.setActive(true);
                if (player != null && player.isPrepared()) {
                    player.setNeedSeek(true);
                    if (!RecorderRegistry.getInstance().isTimelineAligned()) {
                        // Without timeline alignment, the track's time zero is the recorder time
                        // at which it first became visible.
                        player.baseTime = time;
                    }
                }
            }
            if (player != null && player.isPrepared()) {
                // Example: with baseTime 1000, time 13500, startOffset 1500 and a duration of
                // 10000, the offset is 12500, which is in range, and it wraps to
                // (12500-1500)%10000 = 1000.
                long seek = (int) (this.currentTime - player.baseTime);

                if (seek < startOffset || seek > endOffset) {
                    if (player.isPlaying()) {
                        player.pause();

                    }
                } else {
                    seek = (seek - startOffset) % player.getDuration();
                    if (player.needSeek()) {
                        // A pending seek is applied when forced or when the player has drifted by
                        // 200 ms or more. The pending flag is cleared in both cases.
                        if (force || Math.abs(player.getCurrentPosition() - seek) >= 200) {
                            LogHelper.write(logTag, "Player seek, current:" + player.getCurrentPosition() + ", update pts:" + seek + ",speed:" + player.getSpeed() + ",duration:" + player.getDuration());

                            player.seekTo((int) seek);
                        }
                        player.setNeedSeek(false);
                    }
                    if (force && !player.isPlaying()) {
                        // While recording, the player is started only once the recorded time is
                        // more than 200 ms past the clip duration.
                        if (RecorderCore.isRecording()) {
                            if (previewUtil != null && previewUtil.getRecordedTime() > player.getDuration() + 200) {
                                player.start();
                            }
                        } else {
                            player.start();
                        }
                    }

                }

            }

            // The progress value is used as a fraction of the duration. The player is corrected
            // only when it is more than 500 ms away from that position.
            if (player != null && timeParam != null && Float.isInfinite(getTimeFactor())) {
                int value = (int) (FlexibleTimeHelper.getProgress(timeParam, this.player.getDuration() / 1000.0f, getTimeFactor(), (this.currentTime - this.startOffset) / 1000.0f) * this.player.getDuration());
                if (Math.abs(value - this.player.getCurrentPosition()) > 500) {
                    this.player.seekTo(value);
                }
            }
        } else {
            if (recordSource.isActive()) {
                restartPlayer();
            }
        }

    }

    @Override
    public void release() {
        if (player != null) {
            player.stop();

            player.release();

            player = null;
        }
        recordSource.clear();
        recordSource.release();
    }

    @Override
    public void setPlaybackState(boolean paused, boolean initial) {
        // A non-forced update is used so that it is not blocked by the flag that was just set.
        playing = paused;
        if (player != null && player.isPrepared()) {

            if (initial) {
                player.baseTime = 0;
                player.setNeedSeek(true);
                updatePosition(RecorderRegistry.getInstance().getCurrentTime(), false);

            }
            if (paused) {
                player.pause();

            } else {
                player.start();
            }
        }

    }

    @Override
    public void setSpeed(double value) {
        if (player != null) {
            // The playback rate is the reciprocal of the speed, so a speed of 2 plays at 0.5.
            player.setPlaybackRate(1.0 / value);
        }
    }

}
