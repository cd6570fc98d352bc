/*
 * Plays a media file into a preview layer and keeps playback in step with the preview clock. The
 * constructor registers the layer as not ready and starts the player. The first update after the
 * player is prepared marks the layer ready and anchors player.startPosition to that time. Later
 * updates seek, pause or leave the player so that its position matches the elapsed time within the
 * configured range. setEnabled, reset and setVisibility change the ready and active state, which
 * decides the branch the next update takes.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AETimeLineInfo;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.modal.RecorderVisual;

import java.io.IOException;

class RecordMediaSource implements ResourceControl {
    private final String name;
    private final RecorderVisual layer;
    private final RecorderPreviewUtil previewUtil;
    private long startTime;
    private long endTime;
    private boolean visible = true;
    private float scale;
    private AEFragmentInfo.FlexibleTimeParam timeParam;
    private RecordMediaPlayer player;
    private long lastTimestamp;

    @SuppressWarnings("all")
    public RecordMediaSource(String name, RecorderPreviewUtil previewUtil, String filepath, RecorderVisual layer, int level, boolean requireSound) throws IOException {
        this.previewUtil = previewUtil;
        this.name = name;
        this.layer = layer;
        this.layer.setReady(false);
        this.previewUtil.addLayer(this.layer, level);
        player = new RecordMediaPlayer(previewUtil);
        player.setDataSource(filepath);
        // The hardware decoder is used only when the source is added without sound.
        player.enableHWDecoder(!requireSound);
        player.setOutputFrame(this.layer);
        player.setAutoRepeat(false);
        player.start();
    }

    @SuppressWarnings("all")
    public void setTimeRange(float startTime, float endTime) {
        // Converts seconds to milliseconds, so 1.5 gives 1500. An end of 0 or less makes the range
        // open-ended.
        this.startTime = (int) (startTime * 1000.0f);
        this.endTime = (int) (endTime * 1000.0f);
        if (this.endTime <= 0) {
            this.endTime = Long.MAX_VALUE;
        }
    }

    private float getScale() {
        return this.scale;
    }

    public RecordMediaSource setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public RecordMediaSource setTimeParam(AEFragmentInfo.FlexibleTimeParam param) {
        this.timeParam = param;
        return this;
    }

    private boolean active;
    @Override
    public void setTimestamp(long timeStamp) {
        updatePosition(timeStamp, true);
    }

    private void updatePosition(long timestamp, boolean urgent) {
        // Urgent updates, which come from setTimestamp, are dropped while active; setEnabled's own
        // update is not urgent and always passes.
        if(active && urgent) {
            return ;
        }
        this.lastTimestamp = timestamp;
        if (visible && null != player && player.isPrepared()) {
            if (!layer.isReady()) {
                layer.setReady(true);
                player.setSeeking(true);
                if (!RecorderHub.getInstance().isResuming()) {
                    // Anchors playback to the current preview time, except while the hub is
                    // resuming, when the earlier anchor is kept.
                    player.startPosition = timestamp;
                }
            } else {
                long time = (int) (lastTimestamp - player.startPosition);
                if (time >= startTime && time <= endTime) {
                    // Wraps into the file's length. For example, startPosition 1000, timestamp
                    // 7500, startTime 1500 and duration 4000 give time 6500, and pts = 5000 % 4000
                    // = 1000.
                    long pts = (time - startTime) % player.getDuration();
                    if (player.isSeeking()) {
                        // A pending seek is carried out on an urgent update or when the player has
                        // drifted at least 200 ms; either way the pending flag is cleared.
                        if (urgent || Math.abs(player.getCurrentPosition() - pts) >= 200) {
                            EditorLog.logWarning(name, "Player seek, current:" + player.getCurrentPosition() + ", update pts:" + pts + ",speed:" + player.getSpeed() + ",duration:" + player.getDuration());
                            player.seekTo((int) pts);
                        }
                        player.setSeeking(false);
                    }
                    if (urgent && !player.isPlaying()) {
                        if(RecorderCore.isRecording()) {
                            // While recording, the player is paused here only when the maximum
                            // frame count exceeds the file's duration plus 200.
                            if(null != previewUtil && previewUtil.getMaxFrameCount() > player.getDuration() + 200) {
                                player.pause();
                            }
                        } else {
                            player.pause();
                        }
                    }

                } else if (player.isPlaying()) {
                    player.pause();
                }
            }
            if (null != timeParam) {
                // Only an infinite scale maps the timeline through calcProgress. The resulting
                // fraction is multiplied by the duration, and a seek happens only when drift
                // exceeds 500 ms.
                if (Float.isInfinite(getScale())) {
                    int pts = (int) (AETimeLineInfo.calcProgress(timeParam, player.getDuration() / 1000f, getScale(), (lastTimestamp - startTime) / 1000f) * player.getDuration());
                    if (Math.abs(pts - player.getCurrentPosition()) > 500) {
                        player.seekTo(pts);
                    }
                }
            }

        } else if (layer.isReady()) {
            // When the source is hidden or the player is unprepared, a ready layer goes through
            // resumeIfReady, which pauses a playing player.
            resumeIfReady();
        }
    }

    @Override
    public void release() {
        // The first call nulls player, so a second release does nothing.
        if (null != player) {
            layer.unregister();
            player.stop();
            player.release();
            player = null;
            layer.releaseVisual();
        }
    }

    @Override
    public void setEnabled(boolean enabled, boolean hook) {
        this.active = enabled;
        if (null != player && player.isPrepared()) {
            if (hook) {
                // Resets the anchor to 0 and requests a seek, so the update below places playback
                // at the hub's getDuration value.
                player.startPosition = 0;
                player.setSeeking(true);
                updatePosition(RecorderHub.getInstance().getDuration(), false);
            }
            if (enabled) {
                player.start();
            } else {
                player.pause();
            }
        }

    }

    @Override
    public void reset() {
        // Marks the layer not ready so the next update re-anchors startPosition.
        layer.setReady(false);
        lastTimestamp = 0;
        active = false;
        if (null != player) {
            player.seekTo(0);
            player.pause();
        }
    }

    @Override
    public void setSpeed(double speed) {
        if (null != player) {
            // The player speed is the inverse, so a speed of 2 plays at 0.5.
            player.setSpeed(1 / speed);
        }
    }

    public void resumeIfReady() {
        if (null != player) {
            if (player.isPlaying()) {
                // Marks the layer not ready so the next visible update re-anchors playback.
                layer.setReady(false);
                player.pause();
            }
        }
    }

    @Override
    public void setVisibility(boolean visible) {
        this.visible = visible;
        if (!visible) {
            // Hiding drops readiness, so showing the source again re-anchors its start time.
            layer.setReady(false);
        }
    }

    @Override
    public boolean isVisibility() {
        return visible;
    }
}
