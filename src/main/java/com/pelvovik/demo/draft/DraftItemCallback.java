package com.pelvovik.demo.draft;

import com.pelvovik.model.ShortVideoInfoImp;

/**
 * The upload panel's requests: upload one draft, or close the panel.
 */
public interface DraftItemCallback {
    void startUpload(ShortVideoInfoImp info);

    void onCancelled();
}
