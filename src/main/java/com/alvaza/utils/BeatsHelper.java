package com.alvaza.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.Music;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Beat points of a piece of music for the beat-sync editors: the music is first written out as an
 * audio file of its own (convertAudio), then the engine finds the beats in that file
 * (getCadenceTime). Results arrive on the main thread.
 */
public class BeatsHelper {

    public interface CadenceTimeCallback {
        /**
         * @param path            the audio file searched
         * @param cadenceTimeList beat times in seconds of the file, ascending
         */
        void onGetCadenceTime(String path, List<Float> cadenceTimeList);

        /**
         * The music was written to path.
         */
        void onMusicPath(String path);

        void onError(String message);
    }

    private final CadenceTimeCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BeatsHelper(CadenceTimeCallback callback) {
        this.callback = callback;
    }

    /**
     * Finds the beats of the audio file at path, those above threshold (the engine's energy
     * threshold).
     */
    public void getCadenceTime(final Context context, final String path, final float threshold) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private final List<Float> times = new ArrayList<>();
            private String error;

            @Override
            public void onBackground() {
                M item = EnhanceVideoEditor.createMediaItem(context, path, true);
                if (!(item instanceof AudioObject)) {
                    if (item != null) {
                        item.release();
                    }
                    error = "Invalid audio: " + path;
                    return;
                }
                int[] points = ((AudioObject) item).computeTimes(threshold);
                if (points != null) {
                    for (int point : points) {
                        times.add(point / 1000f);
                    }
                }
                Collections.sort(times);
                item.release();
            }

            @Override
            public void onEnd() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onGetCadenceTime(path, times);
                }
            }
        });
    }

    /**
     * Writes the music (its trimmed span) to an audio file at outPath.
     */
    public void convertAudio(Context context, Music music, final String outPath) {
        ExportUtils.getBackgroundMusicWithVideo(context, music.getMusicPath(), music.getTrimStart(),
                music.getTrimEnd() - music.getTrimStart(), outPath, null, new ExportUtils.CompressVideoListener() {
                    @Override
                    public void onCompressStart() {
                    }

                    @Override
                    public void onProgress(int current, int total) {
                    }

                    @Override
                    public void onCompressComplete(final String savePath) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onMusicPath(savePath);
                            }
                        });
                    }

                    @Override
                    public void onCompressError(final int errorCode) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError("Audio conversion failed: " + errorCode);
                            }
                        });
                    }
                });
    }
}
