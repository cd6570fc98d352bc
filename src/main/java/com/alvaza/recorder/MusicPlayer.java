/*
 * Wraps the recorder media player for one music track. load takes the source, mix factor and trim
 * range from a Music object and prepares the player. The timeline getters turn the track's start
 * and end seconds into milliseconds for MusicPlayerManager. Base-class callbacks are re-sent to
 * this class's own listener types with this player as the argument, and release drops those
 * listeners.
 */
package com.alvaza.recorder;

import com.alvaza.Music;

import java.io.IOException;

final class MusicPlayer extends RecordMediaPlayer {
    /**
     * Set by MusicPlayerManager on the first tick after preparation, and cleared by its reset and
     * by setEnabled with beginning set.
     */
    boolean started;
    private Music music;
    private OnCompletionListener completionCallback;
    private OnProgressListener progressListener;
    private OnPositionListener positionListener;
    private OnPreparedListener preparedListener;

    public MusicPlayer() {
        this.TAG = "RecorderCore(Music)";
        registerListeners();
    }


    public int getStartMillis() {
        // Converts seconds to milliseconds, truncated: a timeline start of 1.5 gives 1500.
        return (int) (music.getTimelineStart() * 1000f);
    }

    public int resetPosition() {
        int ret = (int) (music.getTimelineEnd() * 1000f);
        // A non-positive end means no end on the timeline, so the upper bound of the play window
        // becomes unreachable; an end of 12.25 gives 12250.
        if (ret <= 0)
            return Integer.MAX_VALUE;
        return ret;
    }


    public Music startPlayback() {
        // Returns the loaded Music, which MusicPlayerManager compares by identity to find this
        // player.
        return music;
    }

    public MusicPlayer load(Music music) throws IOException {
        this.music = music;
        setDataSource(music.getMusicPath());
        // The mix factor is divided by 100, so 50 becomes 0.5.
        native_setMixFactor(music.getMixFactor() / 100f);

        setAutoRepeat(false);
        setTimeRange(music.getTrimStart(), music.getTrimEnd());

        prepareAsync();

        stop();
        return this;
    }


    @Override
    public final void release() {
        super.release();
        completionCallback = null;
        progressListener = null;
        positionListener = null;
        preparedListener = null;
    }

    private void registerListeners() {
        super.setInfoListener(new InfoListener() {
            @Override
            public boolean onInfo(RecordMediaPlayer player, int what, int extra) {
                if (positionListener != null) {
                    return positionListener.onPosition(MusicPlayer.this, what, extra);
                }
                return false;
            }
        });

        super.setPreparedListener(new PreparedListener() {
            @Override
            public void onPrepared(RecordMediaPlayer player) {
                if (preparedListener != null) {
                    preparedListener.onPrepared(MusicPlayer.this);
                }
            }
        });

        super.setCompletionListener(new CompletionListener() {
            @Override
            public void onCompletion(RecordMediaPlayer player) {
                if (completionCallback != null) {
                    completionCallback.onCompletion(MusicPlayer.this);
                }
            }
        });

        super.setErrorListener(new ErrorListener() {
            @Override
            public boolean onError(RecordMediaPlayer player, int what, int extra) {
                // Errors go to the progress listener with the error's what and extra values, and
                // the method returns false whatever the listener returns.
                if (progressListener != null) {
                    progressListener.onProgress(MusicPlayer.this, what, extra);
                }
                return false;
            }
        });
    }

    public interface OnPreparedListener {
        void onPrepared(MusicPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MusicPlayer mp);
    }

    public interface OnProgressListener {
        boolean onProgress(MusicPlayer mp, int percent, int total);
    }

    public interface OnPositionListener {
        boolean onPosition(MusicPlayer mp, int percent, int total);
    }
}
