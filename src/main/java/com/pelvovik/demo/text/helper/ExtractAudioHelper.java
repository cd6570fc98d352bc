/*
 * Extracts the audio of a media file into a temporary MP3 and reports the output path or a
 * localized error through ExtractCallback. It adds the file as a single music item to a
 * VirtualAudio and exports it with the configured audio parameters. The result arrives later in
 * onExportEnd.
 */
package com.pelvovik.demo.text.helper;

import android.content.Context;

import androidx.annotation.Keep;

import com.pelvovik.R;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualAudio;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.VideoConfig;

@Keep
public class ExtractAudioHelper {

    private Context mContext;
    private ExtractCallback mCallback;

    public interface ExtractCallback {
        void onSuccess(String path);

        void failed(String msg);
    }

    public ExtractAudioHelper(Context context, ExtractCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    public void extract(String path) {
        String outputPath = StoragePaths.getTempFilePath("Temp_audio", "mp3");
        AudioConfig mAudioConfig = new VideoConfig();
        mAudioConfig.setAudioEncodingParameters(1, 16000, 128000);
        VirtualAudio virtualAudio = new VirtualAudio(mContext);
        try {
            // An invalid source is rethrown unchecked, so extract throws at once instead of
            // calling failed.
            virtualAudio.addMusic(BaseVirtual.createMusic(path));
        } catch (InvalidArgumentException e) {
            throw new RuntimeException(e);
        }
        virtualAudio.export(mContext, outputPath, mAudioConfig, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int now, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int resultCode, int errorCode, String internalErrorCode) {
                // Any result code at or above RESULT_SUCCESS counts as success. A cancel gets its
                // own message, and every other code gets the generic export error.
                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                    mCallback.onSuccess(outputPath);
                } else {
                    mCallback.failed(mContext.getResources().getString(resultCode == BaseVirtual.WHAT_EXPORT_CANCEL ?
                            R.string.vemultitrack_cancel_sub_recognition : R.string.vemultitrack_export_error));
                }
            }
        });

    }
}
