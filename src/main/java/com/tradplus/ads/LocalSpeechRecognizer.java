/*
 * Runs speech transcription on a background pool thread and reports the outcome on the main
 * thread. start builds a WhisperTranscriber from the language and audio path; its callback
 * releases the transcriber, stores converted TextNode results or takes the error message, and
 * posts a message to a main-looper Handler, which then calls the AsrListener. The recognizer,
 * results and listener fields are shared between pool threads and the main thread, and cancel
 * stops whichever transcriber is current.
 */
package com.tradplus.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelvovik.model.CustomException;
import com.pelvovik.model.TextNode;
import com.pelvovik.whisper.ResultText;
import com.pelvovik.whisper.TranscribeCallback;
import com.pelvovik.whisper.WhisperTranscriber;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalSpeechRecognizer implements AsrEngine {
    private WhisperTranscriber recognizer = null;
    private AsrListener listener;
    /**
     * Message codes; being final with constant initializers, they can serve as switch case labels
     * in the handler.
     */
    private final int successWhat = 1;
    private final int errorWhat = -1;
    private List<TextNode> results;
    private Handler handler;
    private String language;

    public LocalSpeechRecognizer(String language) {
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case successWhat: {
                        listener.onSuccess(results);
                        break;
                    }
                    case errorWhat: {
                        // String.valueOf turns a null error message into the text "null".
                        listener.onFailed(String.valueOf(msg.obj));
                        break;
                    }
                }
            }
        };
        this.language = language;
    }

    @Override
    public void start(Context context, AsrListener listener, String audioPath) {
        // A later start replaces this listener, so results still pending delivery go to the newest
        // one.
        this.listener = listener;
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                LogUtil.i("LocalAsr", "onBackground: " + language + " " + audioPath);
                // The language string is passed as the model path.
                recognizer = WhisperTranscriber.Builder.create()
                        .setModelPath(language)
                        .setAudioPath(audioPath)
                        .setCallback(new TranscribeCallback() {
                            @Override
                            public void onError(CustomException e) {
                                Log.e("LocalAsr", "onFail: " + e);
                                e.printStackTrace();
                                // Reads the field once into a local so release acts on one
                                // reference even if cancel clears the field meanwhile.
                                WhisperTranscriber current = recognizer;
                                if (current != null)
                                    current.release();
                                handler.obtainMessage(errorWhat, e.getMessage()).sendToTarget();
                                recognizer = null;
                            }

                            @Override
                            public void onSuccess(ArrayList<ResultText> resultTexts) {
                                WhisperTranscriber current = recognizer;
                                if (current != null)
                                    current.release();
                                // A fresh list on each success; the handler reads this field only
                                // when the message is handled, so it is filled before the message
                                // is sent.
                                results = new ArrayList<>();
                                for (ResultText text : resultTexts) {
                                    results.add(text.toTextNode());
                                }
                                handler.sendEmptyMessage(successWhat);
                                recognizer = null;
                            }
                        })
                        .build();
                //开始任务
                recognizer.transcribe();
            }
        });
    }

    @Override
    public void cancel() {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                WhisperTranscriber current = recognizer;
                // Nothing to stop when no transcription is running or a callback has already
                // cleared the field.
                if (current != null) {
                    current.stop();
                    recognizer = null;
                }
            }
        });
    }
}
