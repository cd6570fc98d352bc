/*
 * Keeps one RecordMusicPlayer per Music and drives all of them from the recorder's time. Every
 * method that reads or writes the list is synchronized. updatePosition arms each prepared player
 * on its first call. On later calls it maps time minus baseTime into the music's timeline range,
 * seeks on large drift, and starts or pauses the player. setPlaybackState pauses all players,
 * resumes them, or, when initial, rearms them and feeds the current registry time. The speed is
 * applied as its reciprocal playback rate.
 */
package com.alvaza.recorder;

import com.alvaza.Music;
import com.alvaza.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import recording.PlaybackControl;

class RecorderMusicManager implements PlaybackControl {

    private long position;
    private boolean paused;
    private final List<RecordMusicPlayer> players = new ArrayList<>();

    private RecorderPreviewUtil previewUtil;

    public void setPreviewUtil(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;

    }

    public synchronized boolean removeMusic(Music music) {
        for (int i = 0; i < players.size(); i++) {
            RecordMusicPlayer player = players.get(i);
            // Music is matched by reference, not by equals().
            if (player.getMusic() == music) {
                player.reset();
                player.release();
                players.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when there were players to release.
     */
    public synchronized boolean clearAll() {
        int size = players.size();

        if (size > 0) {
            for (RecordMusicPlayer player : players) {
                player.reset();
                player.release();
            }
            players.clear();
            return true;
        }

        return false;

    }

    public synchronized void reset() {
        position = 0;
        paused = false;
        for (RecordMusicPlayer player : players) {
            player.started = false;
        }
    }

    public synchronized boolean addMusic(Music music) {
        // Music that is already loaded counts as success and is not reloaded.
        for (RecordMusicPlayer player : players)
            if (player.getMusic() == music) {
                return true;
            }
        RecordMusicPlayer musicPlayer = new RecordMusicPlayer();
        try {
            musicPlayer.load(music);
            players.add(musicPlayer);
            return true;
        } catch (IOException e) {
            // If loading fails, the player is reset and released, and it is never added to the
            // list.
            e.printStackTrace();
            musicPlayer.reset();
            musicPlayer.release();
        }

        return false;
    }

    synchronized void setRecorder(Recorder recorder) {
        for (RecordMusicPlayer player : players) {
            // Players get the recorder only when the registry says music should be recorded, and
            // null otherwise.
            player.setRecorder(RecorderRegistry.getInstance().shouldRecordMusic() ? recorder : null);
        }
    }


    public synchronized void updatePosition(long time) {
        if (paused) {
            return;
        }
        this.position = time;
        for (RecordMusicPlayer player : players) {

            if (!player.isPrepared()) {
                continue;
            }
            // A player's first update only arms it: it requests a seek and, unless the timeline is
            // aligned, takes the current time as its zero. Playback begins on the next update.
            if (!player.started) {
                player.started = true;
                player.setNeedSeek(true);
                if (!RecorderRegistry.getInstance().isTimelineAligned()) {
                    player.baseTime = time;
                }

                continue;
            }
            int seek = (int) (position - player.baseTime);
            if (seek < player.getStartTimeMs() || seek > player.getEndTimeMs()) {
                if (player.isPlaying()) {
                    player.pause();

                }
            } else {
                // Example: with baseTime 0, time 25000, a start of 5000 and a duration of 15000,
                // the position is (25000-5000)%15000 = 5000.
                seek =
                        (seek - player.getStartTimeMs())
                                % player.getDuration();
                if (player.needSeek()) {
                    // Drift of 1000 ms or less is tolerated. Unlike the track player, needSeek
                    // stays set until a seek actually happens.
                    if (Math.abs(player.getCurrentPosition() - seek) > 1000) {
                        Log.d("RecorderCore(Music)",
                                "Player seek, current:"
                                        + player.getCurrentPosition() + ", update pts:" + seek);
                        player.seekTo(seek);

                        player.setNeedSeek(false);
                    }
                }

                if (!player.isPlaying()) {
                    player.start();
                }
            }
        }
    }

    @Override
    public synchronized void setPlaybackState(boolean paused, boolean initial) {
        this.paused = paused;
        if (paused) {
            for (RecordMusicPlayer player : players) {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        } else {
            if (initial) {

                for (RecordMusicPlayer player : players) {
                    player.started = false;
                    player.baseTime = 0;
                    position = 0;
                }
                // Because every player was just unarmed, this call only arms them, and they start
                // on the following update.
                updatePosition(RecorderRegistry.getInstance().getCurrentTime());
            } else {
                for (RecordMusicPlayer player : players) {
                    if (!player.isPlaying()) {
                        player.start();
                    }
                }
            }
        }
    }

    @Override
    public synchronized void setSpeed(double value) {
        for (RecordMusicPlayer player : players) {
            // A speed of 2 gives a playback rate of 0.5.
            player.setPlaybackRate(1.0 / value);
        }
    }

}
