/*
 * A RecordMediaPlayer for a single Music item. It installs no-op callbacks so that player events
 * stop here. load() sets the source, the mix factor, trimming and no looping, then prepares the
 * player and leaves it paused. The timeline start and end are exposed in milliseconds. The
 * package-level started flag is read and written by RecorderMusicManager to track the player's
 * first update.
 */
package com.alvaza.recorder;

import com.alvaza.Music;

import java.io.IOException;

final class RecordMusicPlayer extends RecordMediaPlayer {

    private Music music;
    boolean started;

    /**
     * 构造RecordMusicPlayer对象
     */
    public RecordMusicPlayer() {
        tag = "RecorderCore(Music)";
        registerListeners();
    }

    // 音乐播放器的回调不再向外转发
    private void registerListeners() {
        super.setOnErrorListener(new RecordMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(RecordMediaPlayer mp, int what, int extra) {
                // Returning false reports the error as not handled.
                return false;
            }
        });

        super.setOnCompletionListener(new RecordMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(RecordMediaPlayer mp) {
            }
        });


        super.setOnSeekCompleteListener(new RecordMediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(RecordMediaPlayer mp) {
            }
        });

        super.setOnInfoListener(new RecordMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(RecordMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    @Override
    public final void release() {

        super.release();
    }

    public Music getMusic() {
        return music;
    }

    /**
     * A timeline end of 0 or below means the music runs without an end and maps to
     * Integer.MAX_VALUE. This method and getStartTimeMs need load() to have run first, because
     * music is null before that.
     */
    public int getEndTimeMs() {
        int end = (int) (music.getTimelineEnd() * 1000);
        return end <= 0 ? Integer.MAX_VALUE : end;
    }

    public int getStartTimeMs() {
        return (int) (music.getTimelineStart() * 1000);
    }

    public RecordMusicPlayer load(Music music) throws IOException {
        this.music = music;

        setDataSource(music.getMusicPath());
        // The mix factor is given as a percentage and passed on as a fraction, so 80 becomes 0.8.
        native_setMixFactor(music.getMixFactor() / 100.0f);
        setLooping(false);
        setTrimRange(music.getTrimStart(), music.getTrimEnd());
        prepare();
        pause();

        return this;
    }

    public interface InfoListener {
    }

    public interface ErrorListener {
    }

    public interface CompletionListener {
    }

    public interface SeekListener {
    }

}
