/*
 * Picks a speech-recognition engine by name and exports a list of Music items into one temporary
 * audio file. createAsr maps three fixed names to their engines; any other name is first tried as
 * a local model file and otherwise falls back to TextSearcher. exportAudio builds a VirtualAudio
 * from the list, writes it under the temp folder and reports fractional progress, then success
 * with that path or failure, to the caller's callback. getFormatName returns "wav" for a
 * LocalSpeechRecognizer and "mp3" for any other engine.
 */
package com.tradplus.ads;

import android.content.Context;
import android.util.Log;

import com.pelvovik.utils.StoragePaths;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.VideoConfig;

import java.util.List;

public class AsrUtils {

    /**
     * An unknown name that is an existing file path, or the key of a local model the settings
     * downloaded (kept in the asset folder under the key's name), is opened as a local recognizer.
     * Any other unknown name falls back to the same engine as "asr_tencent", using url.
     */
    public static AsrEngine createAsr(String name, String url) {
        Log.e("AsrManager", "createAsr: " + name);
        if ("funasr".equals(name)) {
            return new FunAsrEngine();
        }else if ("fast-whisper".equals(name)) {
            return new WhisperSubtitleRequest(url);
        }else if ("asr_tencent".equals(name)) {
            return new TextSearcher(url);
        }else {
            // A null name is passed on unchanged and is never looked up as an asset key. A name
            // that already exists as a file is used as is. Any other name, for example "small",
            // becomes the asset path built for "small".
            String model = name == null || FileUtils.isExist(name) ? name : StoragePaths.getAssetFilePath(name);
            if (FileUtils.isExist(model)) {
                return new LocalSpeechRecognizer(model);
            }else {
                return new TextSearcher(url);
            }
        }
    }

    /**
     * Music items are added in list order until one throws InvalidArgumentException. The items
     * after it are skipped, but the export still runs with the ones already added.
     */
    public static void exportAudio(Context actContext, List<Music> mMusicList, String exportName, AudioExportCallback exportCallback){
        final VirtualAudio audio = new VirtualAudio(actContext);
        for (Music music : mMusicList) {
            try {
                audio.addMusic(music);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                break;
            }
        }

        // The output path is computed here rather than taken from the listener, and this same path
        // is what onSuccess reports.
        final String path = StoragePaths.getTempFilePath("Temp_audio", exportName);
        AudioConfig audioConfig = new VideoConfig();

        audioConfig.setAudioEncodingParameters(1, 16000, 128000); // 16KHz，128Kbps

        audio.export(actContext, path, audioConfig, new ExportListener() {

            @Override
            public void onExportStart() {

            }

            @Override
            public boolean onExporting(int progress, int max) {
                // Progress is converted to a fraction, so 50 of 200 gives 0.25. With max 0 the
                // float division gives NaN or Infinity rather than throwing.
                exportCallback.onProgress(progress * 1.0f / max);
                return true;
            }

            @Override
            public void onExportEnd(int result, int errorCode, String videoPath) {
                // The VirtualAudio is reset before either callback runs, whatever the result.
                audio.reset();
                // Any result at or above RESULT_SUCCESS counts as success. Failures pass an empty
                // message and drop errorCode.
                if (result >= BaseVirtual.RESULT_SUCCESS) {
                    exportCallback.onSuccess(path);
                } else {
                    exportCallback.onFailed("");
                }
            }
        });
    }

    public static String getFormatName(AsrEngine mAsrAPI) {
        return mAsrAPI instanceof LocalSpeechRecognizer ? "wav":"mp3";
    }
}
