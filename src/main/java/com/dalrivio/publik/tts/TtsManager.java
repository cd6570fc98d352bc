package com.dalrivio.publik.tts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.tts.constant.Error;
import com.pelvovik.utils.TtsSynthesizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The subtitle panel's dubbing: a caption's text spoken with a chosen voice of the device's speech
 * engine, either as a preview played at once or as the caption's dubbing file. The engine is
 * started once ({@link #init}) to learn whether it works and which voices it has.
 */
public class TtsManager {
    private static TextToSpeech engine;
    private static boolean ready;
    private static final ArrayList<String> voiceNames = new ArrayList<>();

    /**
     * True while a dubbing (not a preview) is being made; the panel clears it when its wait is
     * cancelled.
     */
    public boolean dubbing;
    /**
     * True from a synthesis request until its result is played or dropped.
     */
    public boolean speaking;

    private final Context context;
    private final AudioPlayer player;
    private final TtsListener listener;
    private int request;

    public TtsManager(Context context, AudioPlayer player, TtsListener listener) {
        this.context = context;
        this.player = player;
        this.listener = listener;
    }

    /**
     * Whether the device has a speech engine.
     */
    public static boolean isSupported() {
        Context context = CoreUtils.getContext();
        if (context == null) {
            return false;
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0);
        return list != null && !list.isEmpty();
    }

    /**
     * Starts the engine once; when it is up, its voices are kept by name and it is shut again.
     */
    public static synchronized void init(Context context) {
        if (engine != null || ready) {
            return;
        }
        final TextToSpeech[] tts = new TextToSpeech[1];
        tts[0] = new TextToSpeech(context.getApplicationContext(), status -> {
            synchronized (TtsManager.class) {
                ready = status == TextToSpeech.SUCCESS;
                voiceNames.clear();
                Set<Voice> voices = ready ? tts[0].getVoices() : null;
                if (voices != null) {
                    for (Voice voice : voices) {
                        voiceNames.add(voice.getName());
                    }
                    Collections.sort(voiceNames);
                }
                tts[0].shutdown();
                engine = null;
            }
        });
        engine = tts[0];
    }

    static synchronized boolean isReady() {
        return ready;
    }

    static synchronized ArrayList<String> getVoiceNames() {
        return new ArrayList<>(voiceNames);
    }

    public boolean isInitialized() {
        return isReady();
    }

    /**
     * Speaks text with the voice into a file of its own. A preview (save false) is played as soon
     * as it is written; a dubbing (save true) is kept as the file. The engine writes the audio in
     * its own format and rate; format and rate are the panel's wish for the dubbing.
     */
    public void synthesize(String text, boolean save, String voice, String format, String rate) {
        final int id = ++request;
        speaking = true;
        dubbing = save;
        new TtsSynthesizer(voice, new TtsSynthesizer.SynthesisCallback() {
            @Override
            public void start() {
            }

            @Override
            public void success(String filePath) {
                if (id != request) {
                    return;
                }
                speaking = false;
                if (save) {
                    dubbing = false;
                } else {
                    player.play(filePath);
                }
            }

            @Override
            public void onFailed(Error error) {
                if (id == request) {
                    speaking = false;
                    dubbing = false;
                }
            }
        }).synthesize(context, text);
    }

    /**
     * Drops the result of the request under way and stops the piece playing.
     */
    public void stop() {
        request++;
        speaking = false;
        player.stop();
    }

    /**
     * Stops the preview: a preview under way is dropped and the piece playing stopped; a dubbing
     * under way goes on.
     */
    public void stopPreview() {
        if (!dubbing) {
            request++;
            speaking = false;
        }
        player.stop();
    }
}
