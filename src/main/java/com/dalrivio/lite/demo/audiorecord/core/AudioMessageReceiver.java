/*
 * Turns audio-library broadcasts into abstract callbacks. onReceive accepts only one action,
 * switches on an integer message-type extra, reads the extras each type carries and calls the
 * matching hook for a subclass to implement. Other actions and unknown types are ignored.
 */
package com.dalrivio.lite.demo.audiorecord.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>音视频处理库处理消息基类 </p>
 */
abstract class AudioMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.audiosdk.ACTION_MSG".equals(intent.getAction())) {//消息回调
            switch (intent.getIntExtra("com.audiosdk.messageType", 0)) {
                case 6:
                    // Because the default is -1, a missing result is reported through
                    // onRecordError with code -1, never as a start.
                    int result = intent.getIntExtra("result", -1);
                    if (result == 0) {   //开始录音
                        onRecordStart();
                    } else {
                        onRecordError(result, intent.getStringExtra("result_msg"));
                    }
                    break;
                case 9: //停止录制结束
                    onRecordStop();
                    break;
                case 11: //录制时长回调
                    onRecordDuration(intent.getIntExtra("intent_extra_record_duration", 0));
                    break;
                case 30:    //采集Pcm数据
                    // Raw and processed data use the same array and length keys, so only message
                    // type 30 or 31 tells them apart. A missing length arrives as 0.
                    onPcmData(intent.getShortArrayExtra("intent_extra_mic_pcm_data"), intent.getIntExtra("intent_extra_mic_pcm_length", 0));
                    break;
                case 31:    //处理后的Pcm数据
                    onProcessedPcmData(intent.getShortArrayExtra("intent_extra_mic_pcm_data"), intent.getIntExtra("intent_extra_mic_pcm_length", 0));
                    break;
            }
        }
    }

    /**
     * 返回录制开始，result为0时成功，否则回调{@link #onRecordError(int, String)}
     */
    protected abstract void onRecordStart();

    /**
     * 返回时间
     *
     * @param duration
     */
    protected abstract void onRecordDuration(int duration);

    /**
     * 录制错误
     *
     * @param errorCode
     */
    protected abstract void onRecordError(int errorCode, String errorMsg);

    /**
     * 返回录制数据
     *
     * @param buf
     * @param len
     */
    protected abstract void onPcmData(short[] buf, int len);


    /**
     * 返回录制结束
     */
    protected abstract void onRecordStop();


    /**
     * 处理返回的音频数据
     *
     * @param buf
     * @param len
     */
    protected abstract void onProcessedPcmData(short[] buf, int len);
}
