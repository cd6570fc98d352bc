package com.tradplus.ads;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.task.RecognitionTask;
import com.pelvovik.handler.task.TaskCallback;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CustomException;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.whisper.ResultText;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * Turns the speech of the editor's clips, pips and sounds into subtitles: builds a VirtualVideo of
 * the given copies, hands it to a RecognitionTask with the recognizer the UI configuration names,
 * and gives the recognized lines back as subtitles. One recognition runs at a time.
 */
public class SubtitleIdentifier {
    /**
     * Mode reported while a recognition runs; 0 when none runs.
     */
    public static final int MODE_IDENTIFYING = 1;

    private final Context context;
    private final EditorHost editorHost;
    private IdentifyCallback callback;
    /**
     * The running task; only its results are applied.
     */
    private RecognitionTask target;

    public SubtitleIdentifier(Context context, EditorHost editorHost) {
        this.context = context;
        this.editorHost = editorHost;
    }

    public void setCallback(IdentifyCallback callback) {
        this.callback = callback;
    }

    /**
     * Recognizes the speech of the given scenes, pips and sounds (any list may be null). With
     * blank set, the earlier automatic subtitles are to be replaced by the new ones. language is
     * the recognizer's language id, or null for its default. aspectRatio (width / height of the
     * output) sets how long a subtitle line may be and its text size.
     */
    public void startIdentify(ArrayList<Scene> scenes, ArrayList<CollageInfo> pips, ArrayList<SoundInfo> sounds,
                              boolean blank, String language, float aspectRatio) {
        VirtualVideo video = new VirtualVideo();
        int count = 0;
        if (scenes != null) {
            for (Scene scene : scenes) {
                video.addScene(scene);
                count++;
            }
        }
        if (pips != null) {
            for (CollageInfo pip : pips) {
                if (pip.getMediaObject() != null) {
                    video.addPIPMediaObject(pip.getMediaObject());
                    count++;
                }
            }
        }
        if (sounds != null) {
            for (SoundInfo sound : sounds) {
                Music music = sound.getMusic();
                if (music == null) {
                    continue;
                }
                try {
                    video.addMusic(music);
                    count++;
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        if (count == 0) {
            video.release();
            TimeUtils.showToast(context, R.string.video_no_audio);
            return;
        }
        start(video, blank, language, aspectRatio);
    }

    /**
     * Recognizes the sung words of the given music tracks.
     */
    public void identifyLyrics(ArrayList<SoundInfo> musics, String language, float aspectRatio) {
        startIdentify(null, null, musics, false, language, aspectRatio);
    }

    /**
     * Sets the task whose results are applied. null drops the running recognition: it is
     * cancelled and its results are never applied.
     */
    public void setTarget(RecognitionTask task) {
        if (target != null && target != task) {
            RecognitionTask old = target;
            target = null;
            finish(old);
        }
        target = task;
    }

    public void release() {
        if (target != null) {
            target.cancel();
            target = null;
        }
        callback = null;
    }

    private void start(VirtualVideo video, boolean blank, String language, float aspectRatio) {
        // A new recognition replaces one still running.
        setTarget(null);
        AsrEngine asr = AsrUtils.createAsr(SdkEntry.getSdkService().getUIConfig().getAsrModel(), language);
        // A name of its own per run, so an earlier run's exported audio is never taken for this one.
        String audioName = "asr_" + TimeUtils.newId() + "." + AsrUtils.getFormatName(asr);
        RecognitionTask task = new RecognitionTask(context, asr, video, audioName, aspectRatio);
        task.setCallback(new TaskCallback() {
            @Override
            public void complete() {
                onComplete(task, blank);
            }

            @Override
            public void onError(CustomException exception) {
                onFailed(task, exception);
            }
        });
        target = task;
        if (callback != null) {
            callback.onModeChanged(MODE_IDENTIFYING);
            callback.onTaskAdded(task);
        }
        task.start();
    }

    private void onComplete(RecognitionTask task, boolean blank) {
        if (task != target) {
            return;
        }
        target = null;
        ArrayList<WordInfoExt> words = new ArrayList<>();
        for (ResultText result : task.getResults()) {
            WordInfoExt word = result.createWordInfo(editorHost.getEditorVideo(), editorHost.getEditor(), false);
            if (word != null) {
                words.add(word);
            }
        }
        if (callback == null) {
            return;
        }
        callback.onTaskRemoved(task);
        if (words.isEmpty()) {
            callback.onModeChanged(0);
            TimeUtils.showToast(context, R.string.auto_recognition_failed);
        } else {
            callback.onIdentifyDone(words, blank);
        }
    }

    private void onFailed(RecognitionTask task, CustomException exception) {
        if (task != target) {
            return;
        }
        target = null;
        finish(task);
        String msg = exception.getMessage();
        TimeUtils.showToast(context, TextUtils.isEmpty(msg) ? context.getString(R.string.auto_recognition_failed) : msg);
    }

    private void finish(RecognitionTask task) {
        task.cancel();
        if (callback != null) {
            callback.onTaskRemoved(task);
            callback.onModeChanged(0);
        }
    }

    public interface IdentifyCallback {

        /**
         * MODE_IDENTIFYING while a recognition runs, 0 when it ends without subtitles.
         */
        void onModeChanged(int mode);

        void onTaskAdded(RecognitionTask task);

        void onTaskRemoved(RecognitionTask task);

        /**
         * The recognized subtitles (not empty); isBlank asks to remove the earlier automatic
         * subtitles first.
         */
        void onIdentifyDone(ArrayList<WordInfoExt> words, boolean isBlank);
    }
}
