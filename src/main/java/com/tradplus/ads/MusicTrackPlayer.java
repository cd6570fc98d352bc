/*
 * Plays a text-to-speech script clip by clip through one VirtualAudio player, next to a background
 * track, and reports positions on one continuous timeline. reset starts again from the first
 * piece. When a clip completes, timeOffset grows by that clip's duration and the next piece plays,
 * which turns the player's per-clip positions into overall positions. After the last piece, a
 * delayed finishTask timed by the background track's current duration marks the run finished and
 * reports completion; pause, resume and stop cancel or reschedule it. buildTtsNodes and
 * addMusicsTo lay out the same pieces statically, using the same gap rules.
 */
package com.tradplus.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.textToSpeech.vm.TextToSpeechActivityViewModel;
import com.pelvovik.model.TextNode;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MusicFilterType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicTrackPlayer {
  private VirtualAudio audioPlayer;
  private PlayerControl.PlayerListener listener;
  private TextToSpeechActivityViewModel viewModel;
  private ViewMetrics settings;
  private SpeechPiece currentItem;
  private int musicIndex;
  private float timeOffset;
  private ExtBgAudioPlayer musicTimeline;
  /**
   * No message types are handled; the handler exists to run the delayed finishTask on the main
   * thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        default:
          break;
      }
    }
  };
  private boolean hasMoreMusic = false;
  private boolean finished;
  /**
   * Stays true while finishTask is queued, and also after pause removes it, so togglePlayPause
   * knows to queue it again.
   */
  private boolean finishPending;
  /**
   * Lets onPlayerPrepared reach the outside listener once per reset rather than once per clip.
   */
  private boolean preparedReported;
  private final Runnable finishTask = () -> {
    finishPending = false;
    finished = true;
    MusicTrackPlayer.this.listener.onPlayerCompletion();
  };

  private void scheduleFinish() {
    finishPending = true;
    // The delay converts the background track's current duration from seconds to ms. On resume the
    // full delay is posted again, not the time that was left.
    handler.postDelayed(finishTask, TimeUtils.secondsToMillis(musicTimeline.getCurrentDuration()));
  }

  public MusicTrackPlayer(Context ctx, PlayerControl.PlayerListener listener, TextToSpeechActivityViewModel viewModel, ViewMetrics settings) {
    this.settings = settings;
    audioPlayer = new VirtualAudio(ctx);
    audioPlayer.setOnPlaybackListener(new PlayerControl.PlayerListener() {
      @Override
      public void onPlayerPrepared() {
        // Only the prepare of the first clip started after reset is reported.
        if (!preparedReported) {
          preparedReported = true;
          MusicTrackPlayer.this.listener.onPlayerPrepared();
        }
      }

      @Override
      public void onPlayerCompletion() {
        if (hasMoreMusic) {
          // End of the finished clip on the overall timeline, reported before the offset grows. A
          // duration that is not positive leaves the offset unchanged.
          float cTime = timeOffset + audioPlayer.getDuration();
          listener.onGetCurrentPosition(cTime);
          float du = audioPlayer.getDuration();
          if (du > 0) {
            timeOffset += du;
          }

          playNext();
        } else {
          scheduleFinish();
        }
      }

      @Override
      public void onGetCurrentPosition(float position) {
        // Shifts the clip-local position by the total time of all earlier clips.
        float cTime = timeOffset + position;
        listener.onGetCurrentPosition(cTime);
      }
    });
    this.listener = listener;
    this.viewModel = viewModel;
    musicTimeline = new ExtBgAudioPlayer(ctx, viewModel, settings);
  }

  /**
   * Flattens every segment's pieces into one list on each call and plays the piece at musicIndex.
   * hasMoreMusic is read after playItem has advanced the index, so it tells whether a piece
   * remains after the current one. With 3 pieces, playing index 2 makes musicIndex 3 and
   * hasMoreMusic false, so that clip's completion schedules the finish.
   */
  private void playNext() {
    List<SpeechSegment> segments = viewModel.getSegments();
    List<SpeechPiece> musics = new ArrayList<>();
    for (int i = 0; i < segments.size(); i++) {
      musics.addAll(segments.get(i).getPieces());
    }
    if (musicIndex <= musics.size() - 1) {
      SpeechPiece item = musics.get(musicIndex);
      playItem(item);
    }
    hasMoreMusic = musicIndex <= musics.size() - 1;
  }

  private void playItem(SpeechPiece item) {
    if (audioPlayer.isPlaying()) {
      audioPlayer.pause();
    }

    audioPlayer.reset();

    Music music = createMusic(item.getAudioPath());
    float sTime;

    // The first clip waits pivotX before its audio. Each later clip is preceded by the previous
    // piece's pause, which matches the gaps that buildTtsNodes lays out.
    if (musicIndex == 0) {
      sTime = settings.getPivotX();
    } else {
      sTime = currentItem != null ? currentItem.getPause() : 0;
    }
    // The playing length is the trimmed span divided by speed; for example, a trim from 0 to 4.6
    // at speed 2 gives 2.3.
    float du = (music.getTrimEnd() - music.getTrimStart()) / music.getSpeed();
    music.setTimelineRange(sTime, sTime + du);

    // Start and end are stored on the overall timeline, shifted by all clips already played.
    float tStart = timeOffset + sTime;
    float tEnd = tStart + du;
    item.setStartTime(tStart);
    item.setEndTime(tEnd);

    try {
      audioPlayer.addMusic(music, true);
      audioPlayer.build();
      audioPlayer.start();
      ++musicIndex;
    } catch (InvalidArgumentException e) {
      e.printStackTrace();
      ++musicIndex;
      currentItem = item;
      int next = musicIndex;
      playNext();
      if (musicIndex == next && !hasMoreMusic) {
        scheduleFinish();
      }
      return;
    }

    currentItem = item;
  }

  private Music createMusic(String path) {
    Music music = BaseVirtual.createMusic(path);
    // Every clip gets the same settings: a mix factor of ten times the type, speed from alpha,
    // custom filter strength from pivotY, and a range that drops the last 0.4 of the length
    // reported by getMediaInfo.
    music.setMixFactor(settings.getType() * 10);
    music.setSpeed(settings.getAlpha(), true);
    music.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, settings.getPivotY());
    float dru = VirtualAudio.getMediaInfo(path, null) - 0.4f;
    music.setTimeRange(0, dru);
    return music;
  }

  /**
   * Places the pieces end to end from pivotX, each followed by its pause, and appends one TextNode
   * per piece with its clip attached. For example, pivotX 0.5 and a 2 s piece with pause 0.3 give
   * a node from 0.5 to 2.5, and the next piece starts at 2.8. The background track is then sized
   * to the final time, and the method returns null when none is made.
   */
  public MusicInfo buildTtsNodes(List<TextNode> nodes) {
    List<SpeechSegment> segments = viewModel.getSegments();
    List<SpeechPiece> musics = new ArrayList<>();
    for (int i = 0; i < segments.size(); i++) {
      musics.addAll(segments.get(i).getPieces());
    }
    float sTime = settings.getPivotX();
    int size = musics.size();
    for (int k = 0; k < size; k++) {
      SpeechPiece item = musics.get(k);
      Music music = createMusic(item.getAudioPath());
      float du = (music.getTrimEnd() - music.getTrimStart()) / music.getSpeed();
      float eTime = sTime + du;
      music.setTimelineRange(sTime, eTime);
      TextNode node = new TextNode(sTime, eTime, item.getText());
      node.setTTSMusic(music);
      nodes.add(node);
      sTime = eTime + item.getPause();
    }

    Music music = musicTimeline.createMusic(sTime);
    if (music != null) {
      String path = music.getMusicPath();
      File file = new File(path);
      return new MusicInfo(music, file.getName(), MusicInfo.MusicType.LOCAL);
    }
    return null;
  }

  /**
   * Uses the same layout as buildTtsNodes but writes into the given VirtualAudio. A rejected piece
   * is skipped while its time slot is kept, so later pieces don't shift.
   */
  public void addMusicsTo(VirtualAudio audio) {
    List<SpeechSegment> segments = viewModel.getSegments();
    List<SpeechPiece> musics = new ArrayList<>();
    for (int i = 0; i < segments.size(); i++) {
      musics.addAll(segments.get(i).getPieces());
    }
    float sTime = settings.getPivotX();
    int size = musics.size();
    for (int k = 0; k < size; k++) {
      SpeechPiece item = musics.get(k);
      Music music = createMusic(item.getAudioPath());
      float du = (music.getTrimEnd() - music.getTrimStart()) / music.getSpeed();
      float eTime = sTime + du;
      music.setTimelineRange(sTime, eTime);

      try {
        audio.addMusic(music, false);
      } catch (InvalidArgumentException e) {
        e.printStackTrace();
      }

      sTime = eTime + item.getPause();
    }

    try {
      musicTimeline.addMusicTo(audio, sTime);
    } catch (InvalidArgumentException e) {
      e.printStackTrace();
    }
  }

  public boolean isPlaying() {
    return audioPlayer != null && audioPlayer.isPlaying();
  }

  public void pause() {
    // Drops the queued finish but leaves finishPending set, so a later resume reschedules it.
    handler.removeCallbacks(finishTask);
    if (audioPlayer != null) {
      audioPlayer.pause();
    }

    if (musicTimeline != null) {
      musicTimeline.pauseAudio();
    }
  }

  /**
   * State is cleared before playNext, because playItem reads musicIndex and currentItem to place
   * the first clip.
   */
  public void reset() {
    handler.removeCallbacks(finishTask);
    finishPending = false;
    preparedReported = false;
    finished = false;
    timeOffset = 0;
    musicIndex = 0;
    currentItem = null;
    playNext();
    musicTimeline.restartAudio();
  }

  /**
   * Leaves musicIndex and timeOffset as they are; reset is what starts over.
   */
  public void stop() {
    handler.removeCallbacks(finishTask);
    finishPending = false;
    if (audioPlayer != null) {
      audioPlayer.pause();
      audioPlayer.reset();
    }
    if (musicTimeline != null) {
      musicTimeline.stopAudio();
    }
  }

  public void togglePlayPause() {
    // After completion, this replays from the start instead of resuming.
    if (finished) {
      finished = false;
      reset();
    } else {
      if (audioPlayer != null) {
        audioPlayer.start();
      }

      if (musicTimeline != null) {
        musicTimeline.resumeAudio();
      }

      if (finishPending) {
        handler.removeCallbacks(finishTask);
        scheduleFinish();
      }
    }
  }
}
