package com.pelvovik.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.tts.Callback;
import com.alvaza.tts.TextNode;
import com.alvaza.tts.constant.Error;
import com.pelvovik.fragment.subtitle.tts.TTSHelper;
import com.pelvovik.model.tts.TTSItem;

import java.util.List;

/**
 * Speaks a text with one voice into a file of its own; the callback hears, on the main thread,
 * when it starts and the file or the failure.
 */
public class TtsSynthesizer {

    public interface SynthesisCallback {
        void start();

        void success(String filePath);

        void onFailed(Error error);
    }

    private final String voice;
    private final String locale;
    private final SynthesisCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param item the voice (its ShortName and locale)
     */
    public TtsSynthesizer(TTSItem item, SynthesisCallback callback) {
        this(item.getShortName(), item.getLocale(), callback);
    }

    /**
     * @param shortName the voice's ShortName ("en-US-AriaNeural"); its first two parts are its
     *                  locale
     */
    public TtsSynthesizer(String shortName, SynthesisCallback callback) {
        this(shortName, localeOf(shortName), callback);
    }

    private TtsSynthesizer(String voice, String locale, SynthesisCallback callback) {
        this.voice = voice;
        this.locale = locale;
        this.callback = callback;
    }

    private static String localeOf(String shortName) {
        if (TextUtils.isEmpty(shortName)) {
            return "";
        }
        String[] parts = shortName.split("-");
        return parts.length >= 2 ? parts[0] + "-" + parts[1] : shortName;
    }

    public void synthesize(Context context, String text) {
        callback.start();
        String path = StoragePaths.getTempFilePath("tts_" + Math.abs((voice + text).hashCode()), "mp3");
        TTSHelper.synthesize(text, voice, locale, path, new Callback() {
            @Override
            public void onFailed(Error error, String info) {
                handler.post(() -> callback.onFailed(error));
            }

            @Override
            public void onSuccess(String filePath, String info) {
                handler.post(() -> callback.success(filePath));
            }

            @Override
            public void onText(List<TextNode> nodes, String info) {
            }
        });
    }
}
