/*
 * Runs the recording itself. onStartCommand reads the message type from each Intent sent by
 * RecSdkManager and starts, stops, pauses, resumes, retunes or switches the source of a single
 * AudioRecord. The callBack object relays that recorder's events back as "com.audiosdk.ACTION_MSG"
 * local broadcasts for ActionMsgReceiver. A start makes the service foreground through
 * NotificationHelper, and duration callbacks refresh the notification. The MediaProjection is
 * static so getProjection can expose it and a later source switch can reuse it. Failures go
 * through handleFailure, which broadcasts a nonzero type 6 result and stops the service.
 */
package com.pelvovik.demo.recorder.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.AudioRecord;
import com.alvaza.CallBack;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.OSUtil;
import com.alvaza.models.MusicFilterType;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class RecSdkService extends Service {

  private static final String TAG = "RecSdkService";
  /**
   * Keeps startForeground to one call per service instance; onDestroy resets it.
   */
  private boolean foregroundStarted;
  /**
   * Holds the last reported duration, which is what each notification refresh displays.
   */
  private int recordDuration;
  /**
   * Only the first onRecordStart of this instance broadcasts type 9 to listeners; later start
   * callbacks only refresh the notification.
   */
  private boolean firstRecordStart = true;

  private CallBack callBack = new CallBack() {

    private long lastDurationTime = 0;

    @Override
    public void onMICData(short[] data, int items) {
      broadcastMicData(data, items);
    }

    @Override
    public void onGetRecordStatus(int durationMs) {
      broadcastDuration(durationMs);
      recordDuration = durationMs;
      // Every callback is broadcast, but the notification is reposted at most once per 600 ms.
      // Example: after a repost at t, callbacks at t+200 and t+500 only broadcast, while one at
      // t+650 reposts and moves lastDurationTime to t+650.
      if ((System.currentTimeMillis() - lastDurationTime) >= 600) {
        lastDurationTime = System.currentTimeMillis();
        updateNotification();
      }
    }

    @Override
    public void onFailed(int error, String msg) {
      Log.e(TAG, "onFailed: " + this);
      // Releases the recorder before the failure broadcast and stopSelf.
      stopRecording();
      handleFailure(error, msg);

    }

    @Override
    public void onRecordStart() {
      // The type 9 broadcast then makes the receiver set recording again and clear paused.
      RecSdkManager.setRecording(true);

      if (firstRecordStart) {
        sendMessage(9, 0);
        firstRecordStart = false;
      }
      updateNotification();
    }

    @Override
    public void onAppData(short[] data, int items) {
      broadcastAppData(data, items);
    }

    @Override
    public void onRecordEnd() {
      RecSdkManager.setRecording(false);
      // stopSelf only requests destruction, so the type 6 result 0 is still sent and reaches
      // listeners as onRecordEnd.
      stopSelf();
      sendMessage(6, 0);
    }
  };
  private AudioRecord audioRecord;
  private AudioRecordConfig config;
  /**
   * Static, so it outlives a single service instance until onDestroy stops it.
   */
  private static MediaProjection projection;


  @Override
  public void onDestroy() {
    // Releases the recorder first, then removes the foreground state and notification, then ends
    // the projection.
    LogUtil.i(TAG, "onDestroy: " + this);
    stopRecording();
    stopForeground(true);
    foregroundStarted = false;
    NotificationHelper.getInstance().cancelNotification(this);
    if (projection != null) {
      projection.stop();
      projection = null;
    }
    super.onDestroy();

  }

  private void sendErrorResult(int code, String tag) {
    // The text becomes the "result_msg" extra only when it is non-empty; otherwise the listener
    // receives a null message.
    if (!TextUtils.isEmpty(tag)) {
      sendMessage(6, code,
          new ResultExtra("result_msg", tag));
    } else {
      sendMessage(6, code);
    }

  }

  private void handleFailure(int error, String msg) {
    // Example: an exception in startRecording arrives as handleFailure(-3, message), is broadcast
    // as type 6 with -11 and the exception text, and the service stops. Any other error becomes -1
    // with a fixed message.
    switch (error) {
      case -3:
        sendErrorResult(-11, msg);
        break;
      default:
        sendErrorResult(-1, "未知错误，不能开始录制");
        break;
    }
    stopSelf();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    LogUtil.i(TAG, "onStartCommand: " + this + " >" + flags + " startId：" + startId + " intent:" + intent+" m_bIsForegroundService: "+foregroundStarted);
    // A null intent carries no command and is ignored.
    if (intent == null) {
      return START_NOT_STICKY;
    }

    int action = intent.getIntExtra("com.audiosdk.messageType", 0);
    LogUtil.i(TAG, "onStartCommand: " + action);
    // Types 17 and 18 set the mic and app factors, with 50 used when the extra is missing. They do
    // nothing until a recorder exists.
    if (action == 17) {
      if (audioRecord != null) {
        audioRecord.setMICFactor(intent.getIntExtra("intent_extra_factor_value", 50));
      }
    } else if (action == 18) {
      if (audioRecord != null) {
        audioRecord.setAppFactor(intent.getIntExtra("intent_extra_factor_value", 50));
      }
    } else if (action == 14) {
      int audiosource = intent.getIntExtra("intent_extra_rec_audio_source", 0);

      // A switch happens only while the manager reports recording. Sources 2 and above need a
      // projection: if none exists, one is built from the auth bundle. Otherwise the existing
      // projection, possibly null, is passed along.
      if (RecSdkManager.isRecording()) {
        if (audiosource >= 2 && projection == null) {
          Bundle bundle = intent.getBundleExtra("ar_auth_bundle");
          if (bundle != null) {
            // Goes foreground first, which recent platform versions require before
            // getMediaProjection is called.
            ensureForeground();
            MediaProjectionManager mediaManager = (MediaProjectionManager) getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
            Intent data = new Intent();
            // Rebuilds a result-data Intent from the bundle's extras and pairs it with RESULT_OK,
            // the form getMediaProjection takes.
            data.putExtras(bundle);
            projection = mediaManager.getMediaProjection(Activity.RESULT_OK, data);
            switchAudioSource(audiosource, projection);
          } else {
            Log.e(TAG, "onStartCommand: CAPTURE_AUDIO_ALL failed ");
          }

        } else {
          switchAudioSource(audiosource, projection);
        }
      } else {
        Log.e(TAG, "onStartCommand:  RecSdkManager.isRecording() " + audiosource);
      }
    } else if (action == 13) {
      int filterId = intent.getIntExtra("intent_extra_rec_music_type", 0);
      // The bounds check keeps valueOf from receiving an out-of-range ordinal.
      if (audioRecord != null && filterId >= 0 && filterId < MusicFilterType.values().length) {
        audioRecord.setFilterType(MusicFilterType.valueOf(filterId));
      }
    } else if (action == 2) {
      // A second start while recording is ignored, so the current recorder and config stay in
      // place.
      if (audioRecord != null && audioRecord.isRecording()) {
        Log.e(TAG, "onStartCommand: already recording, start ignored");
        return START_NOT_STICKY;
      }
      config = (AudioRecordConfig) intent.getSerializableExtra(
          "intent_extra_rec_config");
      // Foreground is entered before the projection is requested and before recording starts.
      ensureForeground();
      Bundle bundle = intent.getBundleExtra("ar_auth_bundle");
      if (bundle != null) {
        MediaProjectionManager mediaManager = (MediaProjectionManager) getSystemService(
            Context.MEDIA_PROJECTION_SERVICE);
        Intent data = new Intent();
        data.putExtras(bundle);
        projection = mediaManager.getMediaProjection(Activity.RESULT_OK, data);
        // With a bundle, sources 2 and above record through the projection. Lower sources are
        // forced to 1 and record without it, although the projection is still stored. Without a
        // bundle, the source is always forced to 1.
        if (config.getAudioSource() >= 2) {
          startRecording(projection);
        } else {
          config.setAudioSource(1);
          startRecording(null);
        }
      } else {
        projection = null;
        config.setAudioSource(1);
        startRecording(projection);
      }
    } else if (action == 3) {
      stopRecording();
    } else if (action == 11) {

    } else if (action == 7) {
      //暂停录音
      //正在录制
      if (audioRecord != null && audioRecord.isRecording() && !audioRecord.isPasuing()) {
        // A failed pause sends type 6 with -3, and a failed resume sends -4. Listeners get both as
        // onRecordFailed, which also clears the manager's recording flag, so neither is sent while
        // the recording goes on (a pause or resume refused then, or asked twice, leaves it as it is).
        if (audioRecord.pauseRecord()) {
          Log.e(TAG, "onStartCommand: 暂停录制");
          // Only a pause that succeeds marks the shared state as paused.
          RecSdkManager.setPaused(true);
        } else if (!audioRecord.isRecording()) {
          RecSdkManager.setPaused(false);
          sendMessage(6, -3);
        }

      } else if (audioRecord == null || !audioRecord.isRecording()) {
        sendMessage(6, -3);
      }
      // The notification is refreshed after every pause request, whatever the outcome.
      updateNotification();

    } else if (action == 8) {
      // 继续录制
      if (audioRecord != null && audioRecord.isRecording() && audioRecord.isPasuing()) {
        // Resume mirrors pause: success clears paused, and -4 is sent only when the recorder is
        // absent or no longer recording.
        if (audioRecord.continueRecord()) {
          RecSdkManager.setPaused(false);
          Log.e(TAG, "onStartCommand: 继续录制");
        } else if (!audioRecord.isRecording()) {
          sendMessage(6, -4);
        }
      } else if (audioRecord == null || !audioRecord.isRecording()) {
        sendMessage(6, -4);
      }

      updateNotification();

    }
    return START_NOT_STICKY;
  }


  /**
   * Returns whether a recorder existed. Nulling it makes later pause, resume, factor and filter
   * commands see no recorder.
   */
  private boolean stopRecording() {
    if (audioRecord != null) {
      audioRecord.stop();
      audioRecord = null;
      return true;
    }
    return false;
  }



  private void switchAudioSource(int audioSource, MediaProjection projection) {
    // The switch result is only logged, and nothing is broadcast to listeners.
    boolean ret = audioRecord.swtichAudioSource(audioSource, projection);
    Log.i(TAG,
        "doSwtich audio source " + (ret ? " success" : " failed"));

  }

  public static MediaProjection getProjection() {
    return projection;
  }

  /**
   * Each start builds a fresh recorder from config and attaches the callback and levels before
   * startRecording, so its first events are not lost. An exception here is reported as error -3.
   */
  private void startRecording(MediaProjection projection) {
    audioRecord = new AudioRecord(config.getInSamplerate(), config.getBitPerSample(),
        config.getNumChannels(), config.getBitrate());
    audioRecord.setCallBack(callBack);
    audioRecord.setMICFactor(config.getMICFactor());
    audioRecord.setAppFactor(config.getAppFactor());
    audioRecord.setFilterType(config.getMusicFilterType());
    audioRecord.setNsLevel(config.getNsLevel());
    try {
      audioRecord.startRecording(this, config.getPath(), config.getAudioSource(), projection);
    } catch (Exception e) {
      e.printStackTrace();
      handleFailure(-3, e.getMessage());
    }
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    // True when any of the OSUtil ROM checks matches.
    boolean rom_is_color_os = OSUtil.is360() || OSUtil.isEmui() || OSUtil.isMiui() ||
        OSUtil.isSmartisan() || OSUtil.isFlyme() || OSUtil.isOppo() || OSUtil.isVivo();
    Log.e(TAG, "onTaskRemoved: " + this + " >" + rootIntent + " >" + RecSdkManager.isRecording()
        + " >" + rom_is_color_os);
    // While recording, the recorder is stopped only on those ROMs, and the service itself keeps
    // running. When not recording, the service stops itself.
    if (RecSdkManager.isRecording()) {
      if (rom_is_color_os) {
        stopRecording();
      }
    } else {
      stopSelf();
    }
    super.onTaskRemoved(rootIntent);
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  void broadcastMicData(short[] data, int items) {
    Intent intent = new Intent("com.audiosdk.ACTION_MSG");
    intent.putExtra("com.audiosdk.messageType", 30);
    intent.putExtra("intent_extra_mic_pcm_data", data);
    intent.putExtra("intent_extra_mic_pcm_length", items);
    // PCM goes out with sendBroadcastSync, so receivers run on this thread before the call returns
    // and see the array as the recorder handed it over. Duration and results use the asynchronous
    // sendBroadcast.
    LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
  }

  private void broadcastDuration(int duration) {
    Intent intent = new Intent("com.audiosdk.ACTION_MSG");
    intent.putExtra("com.audiosdk.messageType", 11);
    intent.putExtra("intent_extra_record_duration", duration);
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }

  void broadcastAppData(short[] data, int items) {
    Intent intent = new Intent("com.audiosdk.ACTION_MSG");
    intent.putExtra("com.audiosdk.messageType", 31);
    intent.putExtra("intent_extra_mic_pcm_data", data);
    intent.putExtra("intent_extra_mic_pcm_length", items);
    LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
  }

  private void ensureForeground() {
    if (!foregroundStarted) {
      // Starts with a 0 duration. Later refreshes use recordDuration.
      NotificationHelper.getInstance().startForegroundNotification(this, 0);

      foregroundStarted = true;
    }
  }

  private void updateNotification() {
    NotificationHelper.getInstance().updateNotification(this, recordDuration);
  }

  /**
   * value is declared as Object, but this constructor accepts only a String. sendMessage also
   * handles a List value.
   */
  static class ResultExtra {

    public String key;
    public Object value;

    public ResultExtra(String key, String value) {
      this.key = key;
      this.value = value;
    }
  }

  /**
   * Extras are copied by runtime type: a String is added as a string extra, a List as a string
   * array list extra, and any other value is dropped.
   */
  void sendMessage(int message, int result, ResultExtra... extras) {
    Intent intent = new Intent("com.audiosdk.ACTION_MSG");
    intent.putExtra("com.audiosdk.messageType", message);
    intent.putExtra("result", result);
    if (extras != null && extras.length > 0) {
      for (ResultExtra extra : extras) {
        Object value = extra.value;
        if (value instanceof String) {
          intent.putExtra(extra.key, (String) value);
        } else if (value instanceof List) {
          intent.putStringArrayListExtra(extra.key, (ArrayList<String>) value);
        }
      }
    }
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }
}
