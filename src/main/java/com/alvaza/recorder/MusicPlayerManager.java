/*
 * Drives music players from the recording clock. setTimestamp anchors each prepared player on its
 * first tick, then starts, stops and realigns it so it plays only inside its timeline window.
 * Players are matched to Music objects by identity, and list changes and clock ticks run under the
 * instance lock.
 */
package com.alvaza.recorder;

import com.alvaza.Music;
import com.alvaza.recorder.modal.PlaybackListener;
import com.alvaza.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MusicPlayerManager implements PlaybackListener {
    private final List<MusicPlayer> players = new ArrayList<>();
    private RecorderPreviewUtil previewUtil;
    /**
     * Holds the last timestamp given to setTimestamp; it is zeroed by reset and on a new
     * beginning.
     */
    private long currentTime;

    private boolean stopped;

    public void setPreviewUtil(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
    }

    public synchronized boolean add(Music music) {
        for (MusicPlayer player : players) {
            // Matches by identity, so adding the same Music twice keeps a single player and still
            // reports success.
            if (player.startPlayback() == music) {
                return true;
            }
        }
        MusicPlayer player = new MusicPlayer();
        try {
            player.load(music);
            players.add(player);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A player whose load fails is released and not kept.
            player.release();
        }
        return false;
    }

    public synchronized boolean remove(Music music) {
        for (int i = 0; i < players.size(); i++) {
            MusicPlayer player = players.get(i);
            if (player.startPlayback() == music) {
                player.pause();
                player.release();
                players.remove(i);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean clear() {
        if (players.size() > 0) {
            for (MusicPlayer player : players) {
                player.pause();
                player.release();
            }
            players.clear();
            return true;
        }
        return false;
    }

    /**
     * False while the recording is stopped (setEnabled(false, ...)).
     */
    boolean isEnabled() {
        return !stopped;
    }

    synchronized void updateRecorder(Recorder recorder) {
        for (MusicPlayer player : players) {
            // Players mix into the recorder only when the hub has audio mixing on; otherwise their
            // mix target is cleared.
            player.setMixRecorder(RecorderHub.getInstance().isEnableMixAudio() ? recorder : null);
        }
    }

    public synchronized void setTimestamp(long timeDelta) {
        if (stopped) return;
        currentTime = timeDelta;
        for (MusicPlayer player : players) {
            if (!player.isPrepared()) continue;
            if (!player.started) {
                player.started = true;
                player.setSeeking(true);
                // When resuming, the earlier anchor is kept so elapsed time continues from it.
                if (!RecorderHub.getInstance().isResuming()) {
                    player.startPosition = timeDelta;
                }
                // The anchoring tick only sets state; play decisions begin on the next tick.
                continue;
            }
            int elapsed = (int) (currentTime - player.startPosition);
            // Plays only while elapsed time since the anchor lies between the track's timeline
            // start and end, inclusive.
            if (elapsed >= player.getStartMillis() && elapsed <= player.resetPosition()) {
                // Loops within the duration: an anchor of 1000, a time of 9000, a start of 2000
                // and a duration of 5000 give 6000 % 5000 = 1000.
                int pts = (elapsed - player.getStartMillis()) % player.getDuration();
                // Seeks at most once per anchoring, and only on a drift of more than a second.
                if (player.isSeeking() && Math.abs(player.getCurrentPosition() - pts) > 1000) {
                    Log.d("RecorderCore(Music)", "Player seek, current:" + player.getCurrentPosition() + ", update pts:" + pts);
                    player.seekTo(pts);
                    player.setSeeking(false);
                }
                if (!player.isPlaying()) player.start();
            } else if (player.isPlaying()) {
                player.stop();
            }
        }
    }

    @Override
    public synchronized void setSpeed(double speedMulti) {
        for (MusicPlayer player : players) {
            // The player gets the reciprocal, so a multiplier of 2 sets 0.5.
            player.setSpeed(1f / speedMulti);
        }
    }

    public synchronized void reset() {
        currentTime = 0;
        stopped = false;
        for (MusicPlayer player : players) {
            // Clearing started makes the next prepared tick take a new anchor.
            player.started = false;
        }
    }

    @Override
    public synchronized void setEnabled(boolean enabled, boolean beginning) {
        boolean stopped = !enabled;
        // Stopped also blocks setTimestamp. Beginning resets start times and reattaches the
        // recorder. Otherwise, players that are not started are started.
        this.stopped = stopped;
        if (stopped) {
            for (MusicPlayer player : players) {
                if (player.isPlaying()) {
                    player.stop();
                }
            }
        } else if (beginning) {
            for (MusicPlayer player : players) {
                player.started = false;
                player.startPosition = 0;
                currentTime = 0;
            }
            updateRecorder(RecorderHub.getInstance().getRecorder());
        } else {
            for (MusicPlayer player : players) {
                if (!player.isPlaying()) player.start();
            }
        }
    }
}
