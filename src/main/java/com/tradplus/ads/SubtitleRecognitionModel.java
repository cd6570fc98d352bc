package com.tradplus.ads;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.publik.R;
import com.dalrivio.publik.model.bean.FindText;
import com.dalrivio.publik.remote.CancellableModel;
import com.dalrivio.publik.utils.PathManager;

import java.util.List;

/**
 * The subtitle panel's automatic recognition: the sound of its scenes is exported to a file and
 * sent to the speech cloud with the keys the SDK was given (BaseSdkEntry.setTencentKey); the
 * recognized lines come back on the main thread.
 */
public class SubtitleRecognitionModel extends CancellableModel {

    /**
     * The recognized lines, or null with a message (none when the cause is not known).
     */
    public interface RecognitionCallback {
        void onResult(List<FindText.TextInfo> list, String message);
    }

    private final Context context;
    private TencentAsrModel asrModel;
    private VirtualVideo exporting;

    public SubtitleRecognitionModel(Context context) {
        super(null);
        this.context = context.getApplicationContext();
    }

    /**
     * The speech cloud's keys; empty keys turn automatic recognition off.
     */
    public static void setKeys(String secretId, String secretKey) {
        BaseSdkEntry.setTencentKey(secretId, secretKey);
    }

    /**
     * Whether the SDK holds keys of the speech cloud.
     */
    public static boolean hasKeys() {
        return !TextUtils.isEmpty(BaseSdkEntry.getTencentSecretId())
                && !TextUtils.isEmpty(BaseSdkEntry.getTencentSecretKey());
    }

    /**
     * Whether a media of the scenes brings sound of its own (not muted).
     */
    public boolean hasAudio(List<Scene> scenes) {
        if (scenes == null) {
            return false;
        }
        for (Scene scene : scenes) {
            for (MediaObject media : scene.getAllMedia()) {
                if (media.isHasAudio() && !media.isAudioMute()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void recognize(Context ctx, List<Scene> scenes, RecognitionCallback callback) {
        cancelled = false;
        if (!hasAudio(scenes)) {
            post(callback, null, ctx.getString(R.string.prompt_none_audio));
            return;
        }
        VirtualVideo video = new VirtualVideo();
        for (Scene scene : scenes) {
            video.addScene(scene);
        }
        String audioPath = PathManager.tempFilePath("asr", "mp3");
        VideoConfig config = new VideoConfig();
        // 16 kHz mono: what the cloud's 8k/16k engines read.
        config.setAudioEncodingParameters(1, 16000, 128000);
        exporting = video;
        video.export(ctx, audioPath, config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return !cancelled;
            }

            @Override
            public void onExportEnd(int result, int extra, String path) {
                video.release();
                exporting = null;
                if (cancelled) {
                    post(callback, null, "Cancel AI");
                } else if (result >= BaseVirtual.RESULT_SUCCESS) {
                    startAsr(audioPath, callback);
                } else {
                    post(callback, null, null);
                }
            }
        });
    }

    private void startAsr(String audioPath, RecognitionCallback callback) {
        asrModel = new TencentAsrModel(BaseSdkEntry.getTencentSecretId(), BaseSdkEntry.getTencentSecretKey(), null);
        asrModel.startRecognition(audioPath, (findText, msg) -> {
            asrModel = null;
            if (findText != null) {
                post(callback, findText.getList(), null);
            } else if ("Cancel AI".equals(msg) || TextUtils.isEmpty(msg)) {
                post(callback, null, msg);
            } else {
                // The cloud refused the keys or the account: the server's error.
                post(callback, null, context.getString(R.string.auto_server_error));
            }
        });
    }

    /**
     * Stops the recognition running; its callback is told "Cancel AI".
     */
    public void stopRecognition() {
        cancelled = true;
        if (asrModel != null) {
            asrModel.cancel();
        }
    }

    private void post(RecognitionCallback callback, List<FindText.TextInfo> list, String message) {
        handler.post(() -> callback.onResult(list, message));
    }
}
