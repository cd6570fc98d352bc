package com.dalrivio.lite.api;

/**
 * Hears a compression started by {@link SdkEntry#onCompressVideo}.
 */
public interface ICompressVideoCallback {

    void onCompressStart();

    /**
     * @param progress ms of the video compressed so far
     * @param max      ms of the whole video
     */
    void onProgress(int progress, int max);

    /**
     * @param path the compressed file
     */
    void onCompressComplete(String path);

    void onCompressError(String message);
}
