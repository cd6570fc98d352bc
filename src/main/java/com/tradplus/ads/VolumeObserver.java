/*
 * Reports the music stream volume, normalised by VolumeNormalizer, to a FloatConsumer. register
 * reads and reports the current value once, then watches every Settings.System change. Each change
 * rereads the volume and reports it only when it differs from the last value sent. unregister
 * stops the watching, and register must come first so lastVolume holds a real reading.
 */
package com.tradplus.ads;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * 音量
 */
public final class VolumeObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private float lastVolume;
    private final FloatConsumer listener;
    private final VolumeNormalizer normalizer;

    /**
     * 构造
     *
     * @param handler    处理器
     * @param context    设备上下文
     * @param normalizer 音频归一化
     * @param listener   监听器
     */
    public VolumeObserver(Handler handler, Context context, VolumeNormalizer normalizer, FloatConsumer listener) {
        // The handler passed to ContentObserver determines where onChange is delivered.
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        this.normalizer = normalizer;
        this.listener = listener;
    }

    /**
     * 读取当前音量
     *
     * @return 音量大小
     */
    private float readVolume() {
        int current = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The raw stream level and its maximum both go to the normaliser, so the reported value
        // depends only on its mapping.
        return normalizer.normalize(current, max);
    }

    /**
     * 是否改变音量
     *
     * @param volume 已修改的音量
     * @return 音量是否与上次不同
     */
    private boolean isVolumeChanged(float volume) {
        // Exact float comparison: any difference in the normalised value counts as a change.
        return volume != lastVolume;
    }

    /**
     * 通知监听器当前音量
     */
    private void notifyListener() {
        listener.accept(lastVolume);
    }

    /**
     * 读取音量并注册监听
     */
    public void register() {
        lastVolume = readVolume();
        notifyListener();
        // The true flag also delivers changes to URIs under Settings.System.CONTENT_URI, so
        // unrelated setting updates trigger onChange as well.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    /**
     * 取消注册
     */
    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        float current = readVolume();
        // 检测音量是否改变
        if (isVolumeChanged(current)) {
            lastVolume = current;
            notifyListener();
        }
    }


}
