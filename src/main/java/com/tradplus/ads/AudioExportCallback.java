package com.tradplus.ads;

/**
 * Progress and result of AsrUtils.exportAudio; progress is a fraction of 1.
 */
public interface AudioExportCallback {

    void onSuccess(String path);

    void onProgress(float progress);

    void onFailed(String msg);
}
