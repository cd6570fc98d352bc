package com.pelvovik.demo.draft;

import com.dalrivio.api.IShortVideoInfo;

import java.util.ArrayList;

/**
 * what codes from DraftUploader: 0 or 1 upload, 2 delete, 3 import, 4 list.
 */
public interface UploadCallback {
    /**
     * Called when an operation fails.
     *
     * @param what       operation type
     * @param error      error code or exception marker
     * @param errorPhase error description or exception message
     */
    void onUploadFail(int what, int error, String errorPhase);

    /**
     * Called when an operation completes successfully.
     *
     * @param what operation type
     */
    void onUploadSuccess(int what, String message);

    /**
     * Callback containing the remote backup list.
     */
    void onUploadList(ArrayList<IShortVideoInfo> uploadList);

    /**
     * Callback for upload progress.
     *
     * @param progress value between 0.0 and 1.0
     */
    void onProgress(float progress);

    /**
     * Callback after a draft template is serialized and compressed.
     *
     * @param zipPath   packaged file path
     * @param coverPath cover image path
     */
    void onUploadFile(String zipPath, String coverPath);
}
