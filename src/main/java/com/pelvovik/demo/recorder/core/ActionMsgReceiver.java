/*
 * Decodes the local "com.audiosdk.ACTION_MSG" broadcasts sent by RecSdkService and turns each
 * message type into one typed callback. Subclasses implement the abstract hooks and never see the
 * raw Intent. onReceive is final, so the mapping from type to hook stays in this one place.
 */
package com.pelvovik.demo.recorder.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

abstract class ActionMsgReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.audiosdk.ACTION_MSG".equals(action)) {
      // A missing type extra defaults to 0, which matches no case, so such intents are dropped
      // silently, as are unknown types.
      int messageType = intent.getIntExtra("com.audiosdk.messageType", 0);
      switch (messageType){
        case 11:
          onRecordDuration(intent.getIntExtra("intent_extra_record_duration", 0));
          break;
        case 6:
          // Type 6 is a result message: 0 means a normal end, and any other value, including the
          // -1 default, is reported as a failure with its optional text.
          int code = intent.getIntExtra("result", -1);
          if(code==0){
            onRecordEnd();
          }else{
            onRecordFailed(code, intent.getStringExtra("result_msg"));
          }
          break;
        case 9:
          onRecordStart();
          break;
        // App and mic PCM use the same data and length extra keys, so only the type (31 or 30)
        // tells them apart.
        case 31:
          onAppData(intent.getShortArrayExtra("intent_extra_mic_pcm_data"),
              intent.getIntExtra("intent_extra_mic_pcm_length", 0));
          break;

        case 30:
          onMicData(intent.getShortArrayExtra("intent_extra_mic_pcm_data"),
              intent.getIntExtra("intent_extra_mic_pcm_length", 0));
          break;
      }

    }
  }

  protected abstract void onRecordEnd();

  protected abstract void onRecordStart();

  protected abstract void onRecordFailed(int errorCode, String errorMsg);

  /**
   * 录制时长
   *
   * @param dur
   */
  protected abstract void onRecordDuration(int dur);

  protected abstract void onAppData(short[] data, int items);

  protected abstract void onMicData(short[] data, int items);


}
