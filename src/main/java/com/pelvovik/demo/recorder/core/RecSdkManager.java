/*
 * Client-side entry point for the recording service. Each command method packs a message type and
 * its extras into an Intent for RecSdkService and starts the service. Results come back as local
 * broadcasts, which the private actionReceiver decodes and forwards to the single RecordListener.
 * initialize registers that receiver on the application context, and release stops the service,
 * clears the listener and unregisters it. The static recording and paused flags are shared: the
 * receiver and the service write them, and NotificationHelper and NoticationReceiver read them.
 */
package com.pelvovik.demo.recorder.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MusicFilterType;

public class RecSdkManager {

  private static RecordListener listener;
  /**
   * Starts true, so the command methods do not throw before initialize runs. Only release sets it
   * false, and a later initialize on API 21+ sets it true again.
   */
  private static boolean initialized = true;
  private static boolean recording;
  private static boolean paused;

  private static Context appContext;

  public static boolean isRecording() {
    return recording;
  }

  public static boolean isPaused() {
    return paused;
  }

  public static void setRecording(boolean recording) {
    RecSdkManager.recording = recording;
  }

  public static void setPaused(boolean paused) {
    RecSdkManager.paused = paused;
  }

  /**
   * When CoreUtils.hasL() is false, it logs the 21+ requirement, registers nothing and returns
   * whatever value the flag already holds.
   */
  public static boolean initialize(Context context) {
    if (!CoreUtils.hasL()) {
      Log.e("RecSdkManager", "initilize: Low API level, need 21+.");
    } else {
      // The stored application context is reused by release for unregistering, so it must be the
      // same context the receiver was registered on.
      appContext = context.getApplicationContext();
      LocalBroadcastManager.getInstance(appContext).registerReceiver(actionReceiver, new IntentFilter("com.audiosdk.ACTION_MSG"));
      initialized = true;
    }
    return initialized;
  }

  public static void startWithAudioSource(Context context, int audioSource, Bundle authBundle) {
    if (!initialized) {
      throw new IllegalStateException("Audio Record sdk not initialized!");
    }
    Intent intent = new Intent(context, RecSdkService.class);
    intent.putExtra("com.audiosdk.messageType", 14);
    intent.putExtra("ar_auth_bundle", authBundle);
    intent.putExtra("intent_extra_rec_audio_source", audioSource);
    // Type 14 (source switch) and type 2 (start) go through startServiceIntent. On API 26 and
    // above, startForegroundService obliges the service to call startForeground soon, and the
    // service's ensureForeground is where that call happens.
    startServiceIntent(context, intent);
  }

  public static void startRecording(Context context, AudioRecordConfig config, Bundle authBundle) {
    if (!initialized) {
      throw new IllegalStateException("Audio Record sdk not initialized!");
    }
    Intent intent = new Intent(context, RecSdkService.class);
    intent.putExtra("com.audiosdk.messageType", 2);
    intent.putExtra("ar_auth_bundle", authBundle);
    intent.putExtra("intent_extra_rec_config", config);
    startServiceIntent(context, intent);
  }

  private static void startServiceIntent(Context context, Intent intent) {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      context.startForegroundService(intent);
    } else {
      context.startService(intent);
    }
  }

  public static void stopRecording(Context context) {
    if (!initialized) {
      throw new IllegalStateException("Audio Record sdk not initialized!");
    }
    Intent intent = new Intent(context, RecSdkService.class);
    // Stop, pause, resume, filter and factor commands use plain startService rather than the
    // foreground variant.
    intent.putExtra("com.audiosdk.messageType", 3);
    context.startService(intent);
  }
  public static void pauseRecording(Context context) {
    if (!initialized) {
      throw new IllegalStateException("Audio Record sdk not initialized!");
    }
    Intent intent = new Intent(context, RecSdkService.class);
    intent.putExtra("com.audiosdk.messageType", 7);
    context.startService(intent);
  }
  public static void resumeRecording(Context context) {
    if (!initialized) {
      throw new IllegalStateException("Audio Record sdk not initialized!");
    }
    Intent intent = new Intent(context, RecSdkService.class);
    intent.putExtra("com.audiosdk.messageType", 8);
    context.startService(intent);
  }
  public static void setMusicFilter(Context context,MusicFilterType type) {
    if (!initialized) {
      throw new IllegalStateException("Audio Record sdk not initialized!");
    }
    Intent intent = new Intent(context, RecSdkService.class);
    intent.putExtra("com.audiosdk.messageType", 13);
    // Sends the ordinal, or MUSIC_FILTER_NORMAL when type is null. The service checks the number
    // against MusicFilterType.values() before applying it and otherwise ignores it.
    intent.putExtra("intent_extra_rec_music_type",
        type!=null?type.ordinal():MusicFilterType.MUSIC_FILTER_NORMAL);
    context.startService(intent);
  }
  public static void setMicFactor(Context context,int factor) {
    if (!initialized) {
      throw new IllegalStateException("Audio Record sdk not initialized!");
    }
    Intent intent = new Intent(context, RecSdkService.class);
    intent.putExtra("com.audiosdk.messageType", 17);
    // The service reads this with a default of 50 and ignores it when no recorder exists. Type 18
    // below carries the app factor the same way.
    intent.putExtra("intent_extra_factor_value",factor);
    context.startService(intent);
  }
  public static void setAppFactor(Context context,int factor) {
    if (!initialized) {
      throw new IllegalStateException("Audio Record sdk not initialized!");
    }
    Intent intent = new Intent(context, RecSdkService.class);
    intent.putExtra("com.audiosdk.messageType", 18);
    intent.putExtra("intent_extra_factor_value",factor);
    context.startService(intent);
  }
  public static void setListener(RecordListener l) {
    listener = l;
  }

  /**
   * Updates the shared flags before calling the listener, so a listener that reads isRecording
   * inside a callback sees the new state. A start sets recording and clears paused, while a
   * failure or an end clears both. Duration and PCM messages are only forwarded.
   */
  private static final ActionMsgReceiver actionReceiver = new ActionMsgReceiver() {

    @Override
    protected void onRecordStart() {
      RecSdkManager.setRecording(true);
      RecSdkManager.setPaused(false);
      if (listener != null) {
        listener.onRecordStart();
      }
    }

    @Override
    protected void onRecordFailed(int errorCode, String errorMsg) {
      RecSdkManager.setRecording(false);
      RecSdkManager.setPaused(false);
      if (listener != null) {
        listener.onRecordFailed(errorCode, errorMsg);
      }
    }

    @Override
    protected void onRecordEnd() {
      RecSdkManager.setRecording(false);
      RecSdkManager.setPaused(false);
      if (listener != null) {
        listener.onRecordEnd();
      }
    }

    @Override
    protected void onAppData(short[] data, int items) {
      if (listener != null) {
        listener.onAppData(data, items);
      }
    }

    @Override
    protected void onRecordDuration(int dur) {
      if (listener != null) {
        // The duration message reaches listeners under the name onGetRecordStatus.
        listener.onGetRecordStatus(dur);
      }
    }


    @Override
    protected void onMicData(short[] data, int items) {
      if (listener != null) {
        listener.onMICData(data, items);
      }
    }
  };

  public interface RecordListener {

    void onRecordStart();

    void onRecordFailed(int errorCode, String errorMsg);

    void onRecordEnd();

    void onMICData(short[] data, int items);

    void onAppData(short[] data, int items);

    void onGetRecordStatus(int durationMs);
  }

  public static void release(Context context){
    // Stopping the service runs its onDestroy, which releases the recorder, notification and
    // projection.
    context = context.getApplicationContext();
    Intent intent = new Intent(context, RecSdkService.class);
    context.stopService(intent);
    initialized = false;
    listener = null;
    try {
      // Any exception from unregistering, for example when initialize never stored appContext, is
      // printed and ignored, so release still completes.
      LocalBroadcastManager.getInstance(appContext).unregisterReceiver(actionReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
