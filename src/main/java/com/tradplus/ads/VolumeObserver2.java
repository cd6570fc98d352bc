/*
 * Watches system settings for changes and reports the media-stream volume, as a ratio from the
 * SizeRatioCalculator, to a SessionListener. startObserving reads the volume, reports it once and
 * then registers for changes under Settings.System. Each change reads the volume again and reports
 * it only if it differs from the last value reported. stopObserving unregisters the observer and
 * must be called to stop the callbacks.
 */
package com.tradplus.ads;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

/**
 * 监听媒体音量变化，并将变化值告知监听者。
 *
 */
public final class VolumeObserver2 extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private final SizeRatioCalculator volumeCalculator;
    private final SessionListener listener;
    /**
     * The last ratio passed to the listener, compared by exact float equality.
     */
    private float currentVolume;

    public VolumeObserver2(Handler handler,
                           Context context,
                           SizeRatioCalculator volumeCalculator,
                           SessionListener listener) {
        super(handler);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.volumeCalculator = volumeCalculator;
        this.listener = listener;
    }

    private float readVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The current and maximum volume of the music stream are turned into a single value by the
        // calculator.
        return volumeCalculator.computeRatio(currentVolume, maxVolume);
    }

    private boolean isVolumeChanged(float volume) {
        return volume != currentVolume;
    }

    private void notifyListener() {
        listener.a(currentVolume);
    }

    public void startObserving() {
        currentVolume = readVolume();
        notifyListener();
        // The listener is notified before registering, so it always receives an initial value even
        // if no setting ever changes.
        context.getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void stopObserving() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        // Fires for any change under Settings.System, not just volume, so the comparison below
        // filters out unrelated changes.
        super.onChange(selfChange);
        float volume = readVolume();
        if (isVolumeChanged(volume)) {
            currentVolume = volume;
            notifyListener();
        }
    }

}
