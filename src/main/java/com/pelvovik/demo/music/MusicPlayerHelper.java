/*
 * Keeps one shared MusicPlayer that plays a single source, identified by a key and a path, and
 * reports its playback state and progress to listeners registered by string key. play() toggles
 * between three cases: it pauses the current source if it is playing, resumes it if it is paused,
 * or loads a new path into a fresh or reset player. The prepared callback starts playback and
 * reports playing; completion pauses. stop() releases the player and forgets the path, and
 * release() also drops every listener. The player, the current key and path, and the listener map
 * are shared by all callers of the singleton.
 */
package com.pelvovik.demo.music;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.MusicPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 音乐播放器单例
 */
public class MusicPlayerHelper {

    /**
     * volatile lets the double-checked locking in getInstance see a fully constructed instance
     * from any thread.
     */
    private volatile static MusicPlayerHelper instance;

    private MusicPlayer player;
    private String dataPath;
    private String dataKey;

    /**
     * Adding a listener under an existing key replaces the earlier one.
     */
    private final HashMap<String, OnMusicPlaybackListener> listeners = new HashMap<>();

    private MusicPlayerHelper() {
    }

    /**
     * Checks once without the lock and once inside it, so the lock is only taken while the
     * instance is still missing.
     */
    public static MusicPlayerHelper getInstance() {
        if (instance == null) {
            synchronized (MusicPlayerHelper.class) {
                if (instance == null) {
                    instance = new MusicPlayerHelper();
                }
            }
        }
        return instance;
    }

    private void onPrepared(MusicPlayer musicPlayer) {
        musicPlayer.start();
        notifyPlaying(true);
    }

    /**
     * Pauses rather than stops, so the player and the stored key and path survive and listeners
     * hear playing=false.
     */
    private void onCompletion(MusicPlayer musicPlayer) {
        pause();
    }

    private void onProgress(MusicPlayer musicPlayer, float value) {
        dispatchProgress(value);
    }

    /**
     * Both branches do the same thing; Map.forEach needs API level N. Nothing is sent once the
     * player is gone.
     */
    private void notifyPlaying(boolean playing) {
        if (player == null) return;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            listeners.forEach((key, value) -> value.onPlayStateChanged(playing)
            );
        } else {
            for (Map.Entry<String, OnMusicPlaybackListener> entry : listeners.entrySet()) {
                entry.getValue().onPlayStateChanged(playing);
            }
        }
    }

    private void dispatchProgress(final float value) {
        if (player == null) return;

        // Turns the reported position into a fraction of the track, e.g. 30000 against a duration
        // of 120000 gives 0.25.
        final float progress1 = value / player.getDuration();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            listeners.forEach((key, progressCallback1) -> {
                notifyProgress(progress1, key, progressCallback1);
            });
        } else {
            for (Map.Entry<String, OnMusicPlaybackListener> entry : listeners.entrySet()) {
                final OnMusicPlaybackListener progressCallback = entry.getValue();
                progressCallback.onProgress2(dataKey, dataPath, progress1);
            }
        }
    }

    private void notifyProgress(float progress1, String key, OnMusicPlaybackListener progressCallback) {
        progressCallback.onProgress2(dataKey, dataPath, progress1);
    }

    public boolean isPlaying() {
        boolean playing = false;
        if (player != null) {
            playing = player.isPlaying();
        }
        return playing;
    }

    /**
     * True only when a path and key are stored, both match the arguments, and a player exists;
     * after stop() it is false because dataPath is null.
     */
    public boolean isCurrentSource(String key, String path) {
        return !TextUtils.isEmpty(dataPath)
                && !TextUtils.isEmpty(dataKey)
                && dataPath.equals(path)
                && dataKey.equals(key) && player != null;
    }

    public void pause() {
        if (player != null) {
            player.pause();
            notifyPlaying(false);
        }
    }

    /**
     * Same source and playing: pause. Same source but paused: start and report playing. Otherwise
     * build a player or reset the existing one onto the new path; playing is then reported from
     * onPrepared.
     */
    public void play(Context context, String key, String path) {
        if (isCurrentSource(key, path) && isPlaying()) {
            pause();
        } else {
            if (player == null) {
                player = new MusicPlayer(context);
                player.setOnPreparedListener(this::onPrepared);
                player.setOnCompletionListener(this::onCompletion);
                player.setProgressListener(this::onProgress);
                player.setDataSource(path);
                player.build();
            } else {
                if (isCurrentSource(key, path)) {
                    player.start();
                    notifyPlaying(true);
                } else {
                    player.stop();
                    player.reset();
                    player.setDataSource(path);
                    player.build();
                }
            }

            // Stored only after the branches above, so their isCurrentSource checks compare
            // against the previous source.
            this.dataPath = path;
            this.dataKey = key;
        }
    }

    public void addListener(String key, OnMusicPlaybackListener listener) {
        listeners.put(key, listener);
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Only the path is cleared, which alone makes isCurrentSource false.
        dataPath = null;
    }
}
