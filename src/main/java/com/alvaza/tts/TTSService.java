/*
 * Turns an SSML text into an audio file with the platform TextToSpeech engine and reports the
 * outcome through Callback. sendText checks the output path and the input, then builds a fresh
 * engine on the main thread for that request. The engine's start-up listener sets the locale and
 * voice, attaches a Progress listener and starts synthesizeToFile. Progress keeps the sample rate,
 * gathers word timings, and on done or error shuts that engine down and posts the result. The
 * output path is fixed per service by the Builder, so each request writes to the same file.
 */
package com.alvaza.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.tts.constant.Error;
import com.alvaza.tts.model.SSML;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Speaks a text into an audio file (outPath) with the device's speech engine, in the voice and
 * locale the SSML names when the engine has them. The file is written as the engine writes it
 * (WAV). Results arrive on the main thread.
 */
public class TTSService {
    private static final String UTTERANCE_ID = "alvaza-tts";
    private final String outPath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TTSService(Builder builder) {
        outPath = builder.outPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void sendText(final SSML ssml, final Callback callback, final String info) {
        // A null or empty outPath gives no file. A missing parent directory is created, and if
        // that fails createFile is reported before any engine exists.
        final File out = TextUtils.isEmpty(outPath) ? null : new File(outPath);
        File dir = out == null ? null : out.getParentFile();
        if (out == null || (dir != null && !dir.exists() && !dir.mkdirs())) {
            fail(callback, Error.createFile, info);
            return;
        }
        final Context context = CoreUtils.getContext();
        // A missing context, ssml or text is reported as Error.send.
        if (context == null || ssml == null || TextUtils.isEmpty(ssml.getText())) {
            fail(callback, Error.send, info);
            return;
        }
        // The one-slot array lets the start-up listener read the engine that the lambda assigns,
        // since a captured local must stay effectively final.
        final TextToSpeech[] engine = new TextToSpeech[1];
        // made on the main thread, where its start-up answer comes: that answer finds it stored,
        // save when the engine fails inside its constructor
        mainHandler.post(() -> engine[0] = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                TextToSpeech tts = engine[0];
                if (status != TextToSpeech.SUCCESS) {
                    if (tts != null) {
                        tts.shutdown();
                    }
                    fail(callback, Error.send, info);
                    return;
                }
                // The voice is chosen before synthesis starts, so the file is spoken in it.
                chooseVoice(tts, ssml);
                tts.setOnUtteranceProgressListener(new Progress(tts, ssml, callback, info));
                // Any result other than SUCCESS means the request was not queued and no Progress
                // callback will follow, so the engine is shut down and the failure is reported
                // here.
                if (tts.synthesizeToFile(ssml.getText(), null, out, UTTERANCE_ID) != TextToSpeech.SUCCESS) {
                    tts.shutdown();
                    fail(callback, Error.send, info);
                }
            }
        }));
    }

    /**
     * The locale tag is applied first, then the voice whose name matches exactly; the first match
     * wins. An unmatched name keeps the voice the locale gave.
     */
    private static void chooseVoice(TextToSpeech tts, SSML ssml) {
        if (!TextUtils.isEmpty(ssml.getLocale())) {
            tts.setLanguage(Locale.forLanguageTag(ssml.getLocale()));
        }
        Set<Voice> voices = tts.getVoices();
        if (voices != null && ssml.getVoiceName() != null) {
            for (Voice voice : voices) {
                if (ssml.getVoiceName().equals(voice.getName())) {
                    tts.setVoice(voice);
                    break;
                }
            }
        }
    }

    /**
     * With a null callback nothing is reported. The post runs even on the main thread, so the
     * callback runs after the current call returns.
     */
    private void fail(final Callback callback, final Error error, final String info) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(error, info);
                }
            });
        }
    }

    /**
     * Collects the words' times (the audio frame each starts at, over the sample rate) and reports
     * the end.
     */
    private class Progress extends UtteranceProgressListener {
        private final TextToSpeech tts;
        private final SSML ssml;
        private final Callback callback;
        private final String info;
        private final List<TextNode> nodes = new ArrayList<>();
        /**
         * Stays 0 until onBeginSynthesis, and ranges that arrive before then are skipped.
         */
        private int sampleRate;

        Progress(TextToSpeech tts, SSML ssml, Callback callback, String info) {
            this.tts = tts;
            this.ssml = ssml;
            this.callback = callback;
            this.info = info;
        }

        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onBeginSynthesis(String utteranceId, int sampleRateInHz, int audioFormat, int channelCount) {
            sampleRate = sampleRateInHz;
        }

        @Override
        public void onRangeStart(String utteranceId, int start, int end, int frame) {
            // Time is frame × 10,000,000 / sampleRate, so frame 22050 at 22050 Hz gives
            // 10,000,000. The long literal keeps the product from overflowing an int. Ranges
            // outside the text are skipped so substring cannot throw.
            if (ssml.isWordBoundaryEnabled() && sampleRate > 0 && start >= 0 && end <= ssml.getText().length()) {
                nodes.add(new TextNode(frame * 10000000L / sampleRate, ssml.getText().substring(start, end)));
            }
        }

        @Override
        public void onDone(String utteranceId) {
            tts.shutdown();
            if (callback != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onText runs before onSuccess, and only when word boundaries were asked
                        // for; the list may be empty.
                        if (ssml.isWordBoundaryEnabled()) {
                            callback.onText(nodes, info);
                        }
                        callback.onSuccess(outPath, info);
                    }
                });
            }
        }

        @Override
        public void onError(String utteranceId) {
            tts.shutdown();
            fail(callback, Error.send, info);
        }
    }

    public static class Builder {
        private String outPath;

        public Builder outPath(String outPath) {
            this.outPath = outPath;
            return this;
        }

        /**
         * build does not check outPath; a missing path fails later in sendText with createFile.
         */
        public TTSService build() {
            return new TTSService(this);
        }
    }
}
