/*
 * Lets the user pick a start and end on a sound's waveform and preview that range before
 * committing it to the host's SoundInfo. refreshViews reads the sound from the host, loads wave
 * points on a background task and builds a VirtualAudio player. The player's position callbacks
 * move the waveform cursor and keep playback inside the trim range, while drag events from the
 * view pause playback and seek. Confirming releases the player, writes the trim times, then calls
 * onTrimConfirmed.
 */
package com.pelvovik.demo.beats;

import android.annotation.SuppressLint;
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

public class MusicTrimFragment extends BaseFragment {
    /**
     * Kept from the first MusicTrimHost context in onAttach; refreshViews does nothing while it is
     * null.
     */
    private MusicTrimHost listener;
    private TextView positionView;
    private TextView durationView;
    private WaveformTrimView waveformView;
    /**
     * Created on first use by preparePlayer and set to null on confirm. Until refreshViews builds
     * a new one, play, pause and seek do nothing.
     */
    private VirtualAudio audioPlayer;
    private ImageView playButton;

    private void pausePlayback() {
        if (audioPlayer != null) {
            audioPlayer.pause();
            playButton.setImageResource(R.drawable.edit_music_play);
        }
    }

    private void startPlayback() {
        if (audioPlayer != null) {
            audioPlayer.start();
            playButton.setImageResource(R.drawable.edit_music_pause);
        }
    }

    /**
     * Samples the wave every 0.05 s over the music's intrinsic duration on a background task, then
     * scales every point by the loudest channel value found. For a 30 s track, count is 600.
     */
    private void loadWaveform( SoundInfo soundInfo) {
        if(soundInfo == null){
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable(){

            // Filled in onBackground and read in onEnd; an early return leaves it empty.
            final ArrayList<WavePoint> pointList = new ArrayList<>();

            @Override
            public void onBackground() {
                Music music = soundInfo.getMusic();
                if (music == null) {
                    return;
                }
                final float interval = 0.05F;
                int count = (int) (music.getIntrinsicDuration() / interval);
                AudioWavePointInfo audioWavePointInfo =VirtualAudio.getWavePointInfo(soundInfo.getPath(),
                        0,  interval, count);
                if (audioWavePointInfo == null) {
                    return;
                }

                float maxAmplitude = 0f;
                List<AudioWavePointInfo.AudioWavePoint> wavePoints = audioWavePointInfo.getWavePoints();
                for (int i = 0; i < wavePoints.size(); i++) {
                    AudioWavePointInfo.AudioWavePoint wavePoint = wavePoints.get(i);
                    float left = 1.0f * wavePoint.getLeftCHMaximum();
                    float right = 1.0f * wavePoint.getRightCHMaximum();
                    pointList.add(new WavePoint(left, right));
                    // Both channels feed the maximum, so the louder channel sets the scale for all
                    // points.
                    maxAmplitude = Math.max(maxAmplitude, Math.max(left, right));
                }

                for (WavePoint point : pointList) {
                    point.normalize(maxAmplitude);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                waveformView.setWaveList(pointList);
            }
        });
    }

    private void onCloseClicked(View view) {
        pausePlayback();
        listener.onClose();
    }

    private String getTime(int milliseconds) {
        return TimeFormatter.format(milliseconds, true, true);
    }

    /**
     * The player is stopped and reset first, so no preview keeps playing after the host switches
     * screens. A null trim time leaves the sound unchanged, and onTrimConfirmed runs either way.
     */
    private void onConfirmClicked(View view) {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
        }
        audioPlayer = null;

        int[] trimTime = waveformView.getTrimTime();
        SoundInfo soundInfo = listener.getSoundToTrim();

        if (soundInfo != null && trimTime != null) {
            soundInfo.setTrimStart(trimTime[0]);
            soundInfo.setTrimEnd(trimTime[1]);
            soundInfo.setLineTime(0, 0);
        }

        listener.onTrimConfirmed();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        $(R.id.btnClose).setOnClickListener(v -> onCloseClicked(v));
        $(R.id.btnSure).setOnClickListener(v -> onConfirmClicked(v));

        positionView = $(R.id.tvPosition);
        durationView = $(R.id.tvDuration);

        playButton = $(R.id.btnPlayer);
        playButton.setOnClickListener(v -> onPlayClicked(v));

        waveformView = $(R.id.trimWave);
        waveformView.setListener(new WaveformTrimView.TrimListener() {
            @Override
            public void onTrimChanged(int startTime, int endTime) {
                pausePlayback();

                // Shows the length of the range: start 5000 and end 20000 give the text for 15000
                // ms.
                durationView.setText("/" + getTime(endTime - startTime));

                if (audioPlayer != null) {
                    // Moving a handle seeks to the range start, and the label shows where the
                    // player actually landed.
                    audioPlayer.seekTo(TimeUtils.toSeconds(startTime));
                    positionView.setText(getTime(TimeUtils.toMillis(audioPlayer.getCurrentPosition())));
                }
            }

            @Override
            public void onPositionChanged(int position) {
                pausePlayback();

                if (audioPlayer != null) {
                    audioPlayer.seekTo(TimeUtils.toSeconds(position));
                    positionView.setText(getTime(TimeUtils.toMillis(audioPlayer.getCurrentPosition())));
                }
            }
        });
    }

    private void onPlayClicked(View view) {
        if (audioPlayer == null) {
            return;
        }
        if (audioPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void preparePlayer( SoundInfo soundInfo) {
        if (soundInfo == null) {
            return;
        }

        // The listener is attached only when the player is first created; later calls reuse it and
        // only add the music and build again.
        if (audioPlayer == null) {
            audioPlayer = new VirtualAudio(getContext());
            audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onGetCurrentPosition(float currentPosition) {
                    int timeMs = TimeUtils.toMillis(currentPosition);
                    waveformView.setPosition(timeMs);

                    // Keeps the preview inside the range. Before the start, it jumps forward to
                    // the start; past the end, it jumps back to the start and pauses. With a range
                    // of 5000 to 20000, a position of 20050 seeks to 5 s and stops.
                    if (timeMs < waveformView.getTrimMin()) {
                        audioPlayer.seekTo(TimeUtils.toSeconds(waveformView.getTrimMin()));
                    } else if (timeMs > waveformView.getTrimMax()) {
                        audioPlayer.seekTo(TimeUtils.toSeconds(waveformView.getTrimMin()));
                        pausePlayback();
                    }

                    positionView.setText(getTime(TimeUtils.toMillis(audioPlayer.getCurrentPosition())));
                }

                @Override
                public void onPlayerCompletion() {
                    pausePlayback();
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void onPlayerPrepared() {
                    positionView.setText(getTime(0));

                    // Shows the trim length when the view has one, otherwise the whole player
                    // duration.
                    int[] trimTime = waveformView.getTrimTime();
                    if (trimTime == null) {
                        durationView.setText("/" + getTime(TimeUtils.toMillis(audioPlayer.getDuration())));
                    } else {
                        durationView.setText("/" + getTime(trimTime[1] - trimTime[0]));
                    }
                }
            });
        }

        try {
            // Ranges are zeroed on the object returned by copy(), not on soundInfo.getMusic()
            // itself. An InvalidArgumentException is only printed.
            Music music = soundInfo.getMusic().copy();
            music.setTimelineRange(0, 0);
            music.setTimeRange(0, 0);
            audioPlayer.addMusic(music);
            audioPlayer.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }


    public static MusicTrimFragment newInstance() {
        return new MusicTrimFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_music_trim;}

    @Override
    public void bindViews(View view) {
        initView();
        refreshViews();
    }

    public void refreshViews(){
        // Returns while the listener or views are missing, as when the host calls this before
        // bindViews; bindViews repeats the call once the views exist.
        if(listener == null || waveformView ==null){
            return;
        }

        SoundInfo soundInfo = listener.getSoundToTrim();
        if(soundInfo != null){
            waveformView.setSoundInfo(soundInfo);
            loadWaveform(soundInfo);
            preparePlayer(soundInfo);
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The first host that implements MusicTrimHost is kept. Other contexts leave listener null.
        if (listener == null && context instanceof MusicTrimHost) {
            listener = (MusicTrimHost) context;
        }
    }

    @Override
    public int onBackPressed() {
        // The preview pauses before the base class decides whether back was handled.
        pausePlayback();
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The player is stopped and reset here unless confirm has already cleared it.
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.reset();
        }
    }


}
